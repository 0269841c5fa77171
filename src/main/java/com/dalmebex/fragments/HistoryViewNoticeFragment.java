/*
 * Viewing history for notices, backed by HistoryViewNoticeAdapter.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.HistoryViewNoticeAdapter;

public class HistoryViewNoticeFragment extends HistoryFragment {
	protected void initAdapter() {
		adapter = new HistoryViewNoticeAdapter(activity);
	}
}
