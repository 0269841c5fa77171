/*
 * Viewing history for projects, backed by HistoryViewProjectAdapter.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.HistoryViewProjectAdapter;

public class HistoryViewProjectFragment extends HistoryFragment {
	protected void initAdapter() {
		adapter = new HistoryViewProjectAdapter(activity);
	}
}
