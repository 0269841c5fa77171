/*
 * List adapter over the favourite-type table that shows each type's "name" in a one-TextView row.
 * Subclasses change the row by overriding myGetView, and getView hands its result on to
 * LocalDbBasedAdapter.getView.
 */
package com.dalmebex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.user.FavType;

public class FavTypeAdapter extends LocalDbBasedAdapter{
	@Override
	void initDB() {
		db = new FavType(context);
	}

	public FavTypeAdapter(Context context) {
		super(context);
	}
	
	protected void init(){
		super.init();
		// The data source is loaded only after the base setup has run.
		initDataSource();
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent){
		// The row is built here first, and the base getView then receives the filled view instead
		// of the one passed in.
		convertView = myGetView(position, convertView, parent);
		return super.getView(position, convertView, parent);
	}
	
	@SuppressLint("InflateParams")
	protected View myGetView(final int position, View convertView, ViewGroup parent){
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.fav_type_list_item, null);
		}
		((TextView)convertView).setText(((Bundle)getItem(position)).getString("name"));
		return convertView;
	}
}
