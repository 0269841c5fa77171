/*
 * Lists favourited notices from the notice-history table, leaving out rows whose item is "中标结果",
 * which FavoriteResultAdapter lists. Each row shows title, region, date and item, plus a category,
 * an attachment mark and the favourite type's name, each only when present. Tapping opens the
 * notice details for a result, and any long-click listener the adapter holds is attached to every
 * row.
 */
package com.dalmebex.adapters;

import android.annotation.SuppressLint;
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

public class FavoriteNoticeAdapter extends FavoriteAdapter {
	public FavoriteNoticeAdapter(Context context) {
		super(context);
	}

	@Override
	void initDB() {
		db = new HistoryViewNotice(context);
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent){
		// A holder is made only for a newly inflated row; a reused row already carries one in its
		// default tag.
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.list_item_inf_notice, null);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_area);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.fav_type = (TextView)convertView.findViewById(R.id.inf_fav_type);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);
			holder.hasAttach = (TextView)convertView.findViewById(R.id.inf_bs);
			convertView.setTag(holder);
		}

		final Bundle bundle = (Bundle)getItem(position);
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.title.setText(bundle.getString("title"));
		holder.region.setText(bundle.getString("region"));
		holder.date.setText(bundle.getString("date"));
		holder.item.setText(bundle.getString("item"));
		String cate = bundle.getString("cate");
		// Visibility is set in both branches because a reused row may still be hidden from an
		// earlier item.
		if(cate.equals("")){
			holder.cate.setVisibility(View.GONE);
		}else{
			holder.cate.setText(cate);
			holder.cate.setVisibility(View.VISIBLE);
		}
		// The attachment mark shows unless "fuj" is "0" or absent.
		holder.hasAttach.setVisibility(bundle.getString("fuj", "0").equals("0") ? View.GONE : View.VISIBLE);
		
		// A type id that getName cannot resolve to a name hides the type label.
		String fav_type = favTypeDb.getName(bundle.getString("fav_type"));
		if(fav_type == null){
			holder.fav_type.setVisibility(View.GONE);
		}else{
			holder.fav_type.setText(fav_type);
			holder.fav_type.setVisibility(View.VISIBLE);
		}
		
		final Activity activity = (Activity)context;
		// Tapping starts DetailsNoticeFragmentActivity for a result with request code 0, passing
		// the item as title and the link as uri, with a slide-in from the right.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsNoticeFragmentActivity.class);
				intent.putExtra("title", bundle.getString("item"));
				intent.putExtra("uri", bundle.getString("link"));
				((Activity)context).startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.slide_in_right,R.anim.no_anim);	
			}
		});	
		
		if(onLongClickListener != null){
			convertView.setOnLongClickListener(onLongClickListener);
		}
				
		// The position goes under the keyed tag tag_object, which is separate from the ViewHolder
		// in the default tag, so code given the view can read back which row it is.
		convertView.setTag(R.id.tag_object, Integer.valueOf(position));		
		
		return convertView;		
	}
	
	protected String getCondition(){
		return " and item <> '中标结果'";
	}
	
	class ViewHolder{
		TextView title;
		TextView date;
		TextView region;
		TextView item;
		TextView fav_type;
		TextView cate;
		TextView hasAttach;
	}
}
