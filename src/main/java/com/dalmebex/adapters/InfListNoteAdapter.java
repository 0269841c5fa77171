/*
 * Lists records that have a note, newest modification first. The delete and clear-all prompt
 * overrides are left empty, so they do nothing.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.view.View;

/**
 * 列出有备注的信息记录
 */
public abstract class InfListNoteAdapter extends HistoryAdapter {
	
	public InfListNoteAdapter(Context context) {
		super(context);
	}
	
	@Override
	public void initDataSource(){
		data = db.fetchAll("has_note = 1", "modified desc", null);
	}
	
	@Override
	public void confirmEmpty() {
	}

	@Override
	public void confirmRemoveItem(View v, int position) {
	}

}
