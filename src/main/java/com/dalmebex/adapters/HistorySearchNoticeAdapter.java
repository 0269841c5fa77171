/*
 * Renders one row of a saved notice search. Each getView call either reuses a row or inflates a
 * new one, then re-reads the record through HistorySearchAdapter.getItem, which fetches it from
 * the database by _id. It copies the stored text fields into the row. The excluded-keywords block
 * shows only when that field has text.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.user.HistorySearchNotice;

public class HistorySearchNoticeAdapter extends HistorySearchAdapter {
	
	/**
	 * Holds the row's child views and is stored in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView region;
		TextView position;
		TextView kws_inc;
		TextView kws_exc; 
		TextView method;
		TextView item;
		TextView period;
		TextView created;
		View kws_exc_layout;
	}
	
	public HistorySearchNoticeAdapter(Context context) {
		super(context);
	}
	
	public HistorySearchNoticeAdapter(Context context, int limit){
		super(context, limit);
	}
	
	@Override
	void initDB() {
		db = new HistorySearchNotice(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.history_search_item_notice, null);
			holder = new ViewHolder();
			holder.region = (TextView)convertView.findViewById(R.id.region);
			holder.position = (TextView)convertView.findViewById(R.id.position);
			holder.kws_inc = (TextView)convertView.findViewById(R.id.kws_inc);
			holder.kws_exc = (TextView)convertView.findViewById(R.id.kws_exc);
			holder.method = (TextView)convertView.findViewById(R.id.method);
			holder.item = (TextView)convertView.findViewById(R.id.item);
			holder.period = (TextView)convertView.findViewById(R.id.period);
			holder.created = (TextView)convertView.findViewById(R.id.created);
			holder.kws_exc_layout = convertView.findViewById(R.id.kws_inc_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Bundle data = (Bundle) getItem(position);
		holder.kws_inc.setText(data.getString("kws_inc"));
		// getString with a default returns "" when the key is missing or null, so one equals check
		// covers all three cases. Visibility is set in both branches because a recycled row keeps
		// the previous row's state.
		String kws_exc = data.getString("kws_exc","");
		if(kws_exc.equals("")){
			holder.kws_exc_layout.setVisibility(View.GONE);
		}else{
			holder.kws_exc.setText(kws_exc);
			holder.kws_exc_layout.setVisibility(View.VISIBLE);
		}
		holder.region.setText(data.getString("region_text"));
		holder.method.setText(data.getString("search_method_text"));
		holder.position.setText(data.getString("search_position_text"));
		holder.item.setText(data.getString("notice_item_text"));
		holder.period.setText(data.getString("search_period_text"));
		// Takes characters 5 to 9 of modified, so "abcdefghijkl" gives "fghij". A value shorter
		// than 10 characters throws StringIndexOutOfBoundsException.
		holder.created.setText(data.getString("modified").substring(5,10));
		return convertView;
	}
	
}
