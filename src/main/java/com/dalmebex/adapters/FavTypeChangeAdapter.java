/*
 * Variant of the favourite-type list that loads every type with fetchAll and gives each row a
 * height derived from its text size.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.DisplayUtils;

public class FavTypeChangeAdapter extends FavTypeAdapter{
	public FavTypeChangeAdapter(Context context) {
		super(context);
	}
	
	public void initDataSource(){
		data = db.fetchAll();
	}	
	
	protected View myGetView(final int position, View convertView, ViewGroup parent){
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.fav_type_change_item, null);
			
		}
		TextView item = (TextView)convertView;
		item.setText(((Bundle)getItem(position)).getString("name"));
		// Height is the rounded text size plus DisplayUtils.dip2px of 20; e.g. a 42.4 px text size
		// and a converted 60 px give 42 + 60 = 102 px. The layout params are set on every call,
		// reused rows included.
		int height = Math.round(item.getTextSize()) + DisplayUtils.dip2px(context, 20.0F);
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return convertView;
	}
}
