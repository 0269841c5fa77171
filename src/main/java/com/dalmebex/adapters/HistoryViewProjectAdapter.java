/*
 * Shows a project the user has browsed. getView fills a recycled or freshly inflated row with
 * every stored field. A tap opens DetailsProjectFragmentActivity with the record's link and
 * category, and a long press asks to delete the entry. No field is hidden, so every TextView is
 * overwritten on each bind.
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
import com.dalmebex.activities.DetailsProjectFragmentActivity;
import com.dalmebex.db.user.HistoryViewProject;

public class HistoryViewProjectAdapter extends HistoryViewAdapter {
	
	/**
	 * Child views of one row, cached in its tag, with one instance per inflated row.
	 */
	class ViewHolder {
		TextView viewDate;
		TextView title;
		TextView region;
		TextView date;
		TextView item;
		TextView cate;
		TextView stage;
		TextView invest;
		TextView build;
	}
	
	public HistoryViewProjectAdapter(Context context) {
		super(context);
	}
	
	@Override
	void initDB() {
		db = new HistoryViewProject(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.history_view_item_project, null);
			holder = new ViewHolder();
			holder.viewDate = (TextView)convertView.findViewById(R.id.view_date);
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_region);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.stage = (TextView)convertView.findViewById(R.id.inf_stage);
			holder.invest = (TextView)convertView.findViewById(R.id.inf_invest);
			holder.build = (TextView)convertView.findViewById(R.id.inf_build);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Bundle data = (Bundle) getItem(position);
		// Characters 5 to 9 of created. A value under 10 characters throws
		// StringIndexOutOfBoundsException.
		holder.viewDate.setText(data.getString("created").substring(5,10));
		holder.title.setText(data.getString("title"));
		holder.region.setText(data.getString("region"));
		holder.date.setText(data.getString("date"));
		holder.item.setText(data.getString("item"));
		holder.cate.setText(data.getString("cate"));
		holder.stage.setText(data.getString("stage"));
		holder.invest.setText(data.getString("invest"));
		holder.build.setText(data.getString("build"));
		// The context given to the constructor must be an Activity, or this cast fails.
		final Activity activity  = (Activity) context;
		// A new listener is set on each bind, so the captured data matches whichever record this
		// recycled row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsProjectFragmentActivity.class);
				// The title extra carries the record's item field, not its title field.
				intent.putExtra("title", data.getString("item"));
				intent.putExtra("uri", data.getString("link"));
				intent.putExtra("cate", data.getString("cate"));
				context.startActivity(intent);
				// Runs right after startActivity so the transition applies to the launch just
				// made.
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
