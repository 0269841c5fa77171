/*
 * Base for history lists: it trims stored rows once their count passes History.MAX_RECORDS, and
 * after an add only the top row fades in.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.view.View;

import com.dalmebex.db.user.History;

public abstract class HistoryAdapter extends LocalDbBasedAdapter{

	public HistoryAdapter(Context context){
		super(context);
	}
	
	public HistoryAdapter(Context context, int limit) {
		super(context, limit);
	}
	
	/** 显示历史记录个数（也就是数组中的元素个数）大于100个时，删除超出上限的记录 */
	@Override
	public int getCount() {
		int count = super.getCount();
		// The untrimmed count is still returned, because the deletion here touches only the
		// database.
		if(count>History.MAX_RECORDS)((History)db).deleteExceedMaxRecords();
		return count;
	}
	
	@Override
	public void addItem(){
		fadeInPosition = 0;//只有顶部的item才执行淡入动画
		refresh();
	}
	
	abstract public void confirmRemoveItem(View v, int position);
	abstract public void confirmEmpty();
	
	
	
}
