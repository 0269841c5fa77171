/*
 * Shows notice records that carry a note, read from the browsing-history notice table through the
 * has_note filter in InfListNoteAdapter. getView binds a recycled or inflated row, hides empty
 * category and attachment markers, and always hides the favourite marker. A tap opens
 * DetailsNoticeFragmentActivity for a result.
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

public class InfListNoteNoticeAdapter extends InfListNoteAdapter {
	
	/**
	 * Child views of one row, cached in its tag.
	 */
	class ViewHolder {
		TextView title;
		TextView region;
		TextView date;
		TextView item;
		TextView cate;
		TextView hasAttach;
		View favType;
	}

	public InfListNoteNoticeAdapter(Context context){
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
			convertView = layoutInflater.inflate(R.layout.list_item_inf_notice, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_area);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.hasAttach = (TextView)convertView.findViewById(R.id.inf_bs);
			holder.favType = convertView.findViewById(R.id.inf_fav_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Bundle data = (Bundle) getItem(position);
		holder.title.setText(data.getString("title"));
		holder.region.setText(data.getString("region"));
		holder.date.setText(data.getString("date"));
		holder.item.setText(data.getString("item"));
		String cate = data.getString("cate");
		// Visibility is set both ways because a reused row keeps its last visibility.
		if(cate==null || cate.equals("")){
			holder.cate.setVisibility(View.GONE);
		}else{
			holder.cate.setText(cate);
			holder.cate.setVisibility(View.VISIBLE);
		}
		String attach = data.getString("fuj");
		// The marker is hidden for null or "0"; any other value, even "", shows it.
		holder.hasAttach.setVisibility((attach==null||attach.equals("0"))?View.GONE:View.VISIBLE);
		// The favourite marker is hidden on every bind in this list.
		holder.favType.setVisibility(View.GONE);
		// The context must be an Activity, both for this cast and for startActivityForResult.
		final Activity activity = (Activity) context;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//从有备注的信息转到详情页面
				Intent intent = new Intent(context, DetailsNoticeFragmentActivity.class);
				intent.putExtra("title", data.getString("item"));
				intent.putExtra("uri", data.getString("link"));
				intent.putExtra("item", 1);
				// Started for a result with request code 0, so the outcome arrives in this
				// activity's onActivityResult.
				activity.startActivityForResult(intent,0);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			}
		});
		return convertView;
	}
	
}
