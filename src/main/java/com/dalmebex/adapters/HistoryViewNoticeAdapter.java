/*
 * Shows a notice the user has browsed. getView binds the stored fields into a recycled or newly
 * inflated row and hides the category and attachment markers when their values are empty. A tap
 * opens DetailsNoticeFragmentActivity with the record's link, and a long press leads to the delete
 * prompt from HistoryViewAdapter.
 */
package com.dalmebex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.DetailsNoticeFragmentActivity;
import com.dalmebex.db.user.HistoryViewNotice;

public class HistoryViewNoticeAdapter extends HistoryViewAdapter {
	
	class ViewHolder {
		TextView viewDate;
		TextView title;
		TextView region;
		TextView date;
		TextView item;
		TextView cate;
		TextView hasAttach;
	}
	
	public HistoryViewNoticeAdapter(Context context) {
		super(context);
	}
	
	@Override
	void initDB() {
		db = new HistoryViewNotice(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.history_view_item_notice, null);
			holder = new ViewHolder();
			holder.viewDate = (TextView)convertView.findViewById(R.id.view_date);
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_region);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.hasAttach = (TextView)convertView.findViewById(R.id.inf_bs);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Bundle data = (Bundle) getItem(position);
		// Characters 5 to 9 of created, so "abcdefghij" gives "fghij". Shorter values throw.
		holder.viewDate.setText(data.getString("created").substring(5,10));
		holder.title.setText(data.getString("title"));
		holder.region.setText(data.getString("region"));
		holder.date.setText(data.getString("date"));
		holder.item.setText(data.getString("item"));
		String cate = data.getString("cate");
		// Both branches set visibility because a recycled row may have been hidden or shown for a
		// different record.
		if(cate==null || cate.equals("")){
			holder.cate.setVisibility(View.GONE);
		}else{
			holder.cate.setText(cate);
			holder.cate.setVisibility(View.VISIBLE);
		}
		String attach =  data.getString("fuj");
		// The marker is hidden for a missing value or "0" and shown for any other value, including
		// "".
		holder.hasAttach.setVisibility((attach==null||attach.equals("0"))?View.GONE:View.VISIBLE);
		// The adapter's context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) context;
		// Listeners are replaced on every bind, so the final data and position they capture belong
		// to the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsNoticeFragmentActivity.class);
				intent.putExtra("title", data.getString("item"));
				intent.putExtra("uri", data.getString("link"));
				context.startActivity(intent);
				// Called right after startActivity so the new screen slides in from the right.
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				confirmRemoveItem(v, position);
				// Consumed, so no click follows the long press.
				return true;
			}
		});
		return convertView;
	}
	
}
