/*
 * Hosts two search-history tabs, notices at index 0 and projects at index 1, bound in that order
 * to the two radio buttons; the starting tab comes from the "item" extra, default 0.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.fragments.HistoryFragment;
import com.dalmebex.fragments.HistorySearchNoticeFragment;
import com.dalmebex.fragments.HistorySearchProjectFragment;

public class HistorySearchFragmentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_search_all);
		init();
	}

	@Override
	protected void init() {
		super.init(new int[] { R.id.radioNotice, R.id.radioProject });
		setTitleString("搜索记录");
		setCheckedButton(getIntent().getIntExtra("item", 0));
		showTrashButton();
	}

	@Override
	protected void initFragments() {
		fragments[0] = new HistorySearchNoticeFragment();
		fragments[1] = new HistorySearchProjectFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result refreshes the fragment at index resultCode, so the returning screen
		// must set the code to 0 or 1 to pick the tab.
		if (data != null) {
			((HistoryFragment) fragments[resultCode]).notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The trash button empties the history of the tab currently shown.
	 */
	@Override
	protected void trashButtonClicked() {
		((HistoryFragment) fragments[viewPager.getCurrentItem()]).confirmEmpty();
		super.trashButtonClicked();
	}
	
}
