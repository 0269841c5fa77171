/*
 * Shows viewing history as two tabs, notices at index 0 and projects at index 1. The title and the
 * starting tab come from the "title" and "item" extras. The trash button asks only the visible
 * tab's fragment to confirm emptying.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.fragments.HistoryFragment;
import com.dalmebex.fragments.HistoryViewNoticeFragment;
import com.dalmebex.fragments.HistoryViewProjectFragment;

public class HistoryViewFragmentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_search_all);
		init();
	}

	@Override
	protected void initFragments() {
		fragments[0] = new HistoryViewNoticeFragment();
		fragments[1] = new HistoryViewProjectFragment();
	}

	@Override
	protected void init() {
		super.init(new int[] { R.id.radioNotice, R.id.radioProject });
		setTitleString(getIntent().getStringExtra("title"));
		setCheckedButton(getIntent().getIntExtra("item", 0));
		showTrashButton();
	}

	protected void trashButtonClicked() {
		((HistoryFragment) fragments[viewPager.getCurrentItem()]).confirmEmpty();
		super.trashButtonClicked();
	}
}
