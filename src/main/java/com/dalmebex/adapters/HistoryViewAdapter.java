/*
 * Base for browsing-history lists: it loads only records flagged show_in_history, newest created
 * first, and supplies the delete and clear-all prompts for browsing records.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.view.View;

public abstract class HistoryViewAdapter extends HistoryAdapter {

	public HistoryViewAdapter(Context context){
		super(context);
	}

	@Override
	public void initDataSource(){
		data = db.fetchAll("show_in_history = 1", "created desc", null);
	}
	
	@Override
	public void confirmRemoveItem(View v, int position) {
		super.confirmRemoveItem(v, "确定删除该浏览记录?", position);
	}
	
	@Override
	public void confirmEmpty(){
		super.confirmEmpty("确定清空所有浏览记录?");
	}
	
}
