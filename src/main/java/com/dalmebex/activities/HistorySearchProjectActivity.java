/*
 * Shows project search history by giving HistorySearchActivity a project adapter and title.
 */
package com.dalmebex.activities;

import com.dalmebex.adapters.HistorySearchProjectAdapter;

public class HistorySearchProjectActivity extends HistorySearchActivity {

	@Override
	protected void initAdapter() {
		adapter = new HistorySearchProjectAdapter(this);
	}

	@Override
	protected void setTitle() {
		setTitleString("项目信息搜索记录");
	}
}
