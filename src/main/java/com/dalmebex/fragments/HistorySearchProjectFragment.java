/*
 * Search history for projects: pairs the project history adapter with SearchProjectActivity, which
 * opens on a tap.
 */
package com.dalmebex.fragments;

import android.content.Intent;

import com.dalmebex.activities.SearchProjectActivity;
import com.dalmebex.adapters.HistorySearchProjectAdapter;

public class HistorySearchProjectFragment extends HistorySearchFragment {
	protected void initAdapter() {
		adapter = new HistorySearchProjectAdapter(activity);
	}

	protected void initIntent() {
		intent = new Intent(activity, SearchProjectActivity.class);
	}
}
