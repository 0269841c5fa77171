package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class HistorySearchAdapter extends HistoryAdapter {

	public HistorySearchAdapter(Context context){
		super(context);
	}
	
	public HistorySearchAdapter(Context context, int limit) {
		super(context, limit);
	}
	
	@Override
	public void confirmRemoveItem(View v, int position) {
		super.confirmRemoveItem(v, "确定删除该搜索记录?", position);
	}

	@Override
	public void confirmEmpty() {
		super.confirmEmpty("确定清空所有搜索记录?");
	}

	/**
	 * Get Item by id
	 * Get record from db by id rather than from data array
	 */
	@Override
	public Object getItem(int position) {
		// Each call costs one database fetch keyed by the cached row's "_id"; the Bundle returned
		// is the stored record, not the cached row.
		Bundle item = (Bundle) super.getItem(position);
		return db.fetch(item.getString("_id"));
	}

}
