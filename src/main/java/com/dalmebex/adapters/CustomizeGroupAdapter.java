/*
 * Adapter for a group list that shows each item's "label" and draws the row at currentPosition
 * with a separate highlighted layout.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;

public class CustomizeGroupAdapter extends MyBaseAdapter {

	public CustomizeGroupAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is ignored, so a reused row can
		// never keep the wrong one of the two layouts.
		View view;
		if(position == currentPosition){
			view = layoutInflater.inflate(R.layout.dz_group_list_item_selected, null);
		}else{
			view = layoutInflater.inflate(R.layout.dz_group_list_item, null);
		}
		TextView item = (TextView)view;
		item.setText(data.get(position).getString("label"));

		return view;
	}

}
