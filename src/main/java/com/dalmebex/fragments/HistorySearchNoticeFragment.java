/*
 * Search history for notices: pairs the notice history adapter with SearchNoticeActivity, which
 * opens on a tap.
 */
package com.dalmebex.fragments;

import android.content.Intent;

import com.dalmebex.activities.SearchNoticeActivity;
import com.dalmebex.adapters.HistorySearchNoticeAdapter;

public class HistorySearchNoticeFragment extends HistorySearchFragment {
	protected void initAdapter() {
		adapter = new HistorySearchNoticeAdapter(activity);
	}

	protected void initIntent() {
		intent = new Intent(activity, SearchNoticeActivity.class);
	}
}
