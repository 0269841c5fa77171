/*
 * Shows notice search history by giving HistorySearchActivity a notice adapter and title.
 */
package com.dalmebex.activities;

import com.dalmebex.adapters.HistorySearchNoticeAdapter;

public class HistorySearchNoticeActivity extends HistorySearchActivity {

	@Override
	protected void initAdapter() {
		adapter = new HistorySearchNoticeAdapter(this);
	}

	@Override
	protected void setTitle() {
		setTitleString("招标信息搜索记录");
	}
}
