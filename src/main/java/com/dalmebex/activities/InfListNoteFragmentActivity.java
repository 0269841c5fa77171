/*
 * Two-tab screen of noted notices and projects, with the title and starting tab taken from extras.
 * When a launched screen returns the CHANGED result code, only the fragment of the visible tab
 * reloads its list. The other tab keeps its current data.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.fragments.InfListNoteFragment;
import com.dalmebex.fragments.InfListNoteNoticeFragment;
import com.dalmebex.fragments.InfListNoteProjectFragment;

public class InfListNoteFragmentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_search_all);
		init();
	}

	@Override
	protected void init() {
		super.init(new int[] { R.id.radioNotice, R.id.radioProject });
		setTitleString(getIntent().getStringExtra("title"));
		setCheckedButton(getIntent().getIntExtra("item", 0));
	}

	@Override
	protected void initFragments() {
		fragments[0] = new InfListNoteNoticeFragment();
		fragments[1] = new InfListNoteProjectFragment();
	}

	/**
	 * The slide-out exit is applied only when the launcher set the "slide" extra; it follows
	 * super.onBackPressed so it replaces the default finish transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (this.getIntent().getBooleanExtra("slide", false)) {
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code 9: the list data was changed
		if (resultCode == InfListNoteFragment.CHANGED) {
			((InfListNoteFragment) fragments[viewPager.getCurrentItem()]).onListDataChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
