/*
 * Two-tab screen that reuses the regular notice and project list fragments, each pointed at a push
 * URI from string resources. The title and starting tab come from extras. Leaving with back slides
 * the screen out to the right when the "slide" extra is set.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.fragments.InfListNoticeFragment;
import com.dalmebex.fragments.InfListProjectFragment;

public class InfListRecommendFragmentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_search_all);
		init();
	}

	@Override
	protected void initFragments() {
		fragments[0] = new InfListNoticeFragment();
		fragments[1] = new InfListProjectFragment();
		// super.initFragments runs only after both slots are filled.
		super.initFragments();
	}

	@Override
	protected void init() {
		super.init(new int[] { R.id.radioNotice, R.id.radioProject });
		setTitleString(this.getIntent().getStringExtra("title"));
		setCheckedButton(this.getIntent().getIntExtra("item", 0));
		Bundle[] bundles = new Bundle[2];

		// Written after super.init has created the fragments: tab 0 loads from
		// uri_get_push_notice, tab 1 from uri_get_push_project.
		bundles[0] = fragments[0].getArguments();
		bundles[0].putString("uri", getString(R.string.uri_get_push_notice));

		bundles[1] = fragments[1].getArguments();
		bundles[1].putString("uri", getString(R.string.uri_get_push_project));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getIntent().getBooleanExtra("slide", false)) {
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
		}
	}
}
