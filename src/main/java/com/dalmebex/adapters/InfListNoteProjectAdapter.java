/*
 * Shows project records that carry a note, drawn from the browsing-history project table. getView
 * binds a recycled or inflated row with every field and hides the favourite marker. A tap builds a
 * new HistoryViewProject record from the texts the row shows plus the stored link. It passes that
 * record and the category to DetailsProjectFragmentActivity, which is started for a result.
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

public class InfListNoteProjectAdapter extends InfListNoteAdapter {
	
	class ViewHolder {
		TextView title;
		TextView region;
		TextView date;
		TextView item;
		TextView cate;
		TextView stage;
		TextView invest;
		TextView build;
		View favType;
	}

	public InfListNoteProjectAdapter(Context context){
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
			convertView = layoutInflater.inflate(R.layout.list_item_inf_project, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_area);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.stage = (TextView)convertView.findViewById(R.id.inf_stage);
			holder.invest = (TextView)convertView.findViewById(R.id.inf_invest);
			holder.build = (TextView)convertView.findViewById(R.id.inf_build);
			holder.favType = convertView.findViewById(R.id.inf_fav_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Bundle data = (Bundle) getItem(position);
		// A final copy of the holder, so the click listener can read the row's TextViews when it
		// fires.
		final ViewHolder view_holder = holder;
		holder.title.setText(data.getString("title"));
		holder.region.setText(data.getString("region"));
		holder.date.setText(data.getString("date"));
		holder.item.setText(data.getString("item"));
		holder.cate.setText(data.getString("cate"));
		holder.stage.setText(data.getString("stage"));
		holder.invest.setText(data.getString("invest"));
		holder.build.setText(data.getString("build"));
		// Always hidden here, whatever the previous row had set.
		holder.favType.setVisibility(View.GONE);
		final Activity activity = (Activity) context;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from the Bundle that newRecord returns and fills it with what the row
				// currently displays. Each bind sets both the texts and a new listener, so they
				// describe the same record.
				Bundle bundle = new HistoryViewProject(context).newRecord();
				bundle.putString("title", view_holder.title.getText().toString());
				bundle.putString("item", view_holder.item.getText().toString());
				bundle.putString("region", view_holder.region.getText().toString());
				bundle.putString("date", view_holder.date.getText().toString());
				bundle.putString("cate", view_holder.cate.getText().toString());
				bundle.putString("stage", view_holder.stage.getText().toString());
				// The link is not shown on screen, so it comes from the stored record.
				bundle.putString("link", data.getString("link"));
				bundle.putString("invest", view_holder.invest.getText().toString());
				bundle.putString("build", view_holder.build.getText().toString());
				Intent intent = new Intent(context, DetailsProjectFragmentActivity.class);
				intent.putExtra("cate", data.getString("cate"));
				// The record travels as a nested Bundle under "history", and the category is also
				// sent on its own.
				intent.putExtra("history",bundle);
				// This list passes 2 as "item"; the result comes back as from the notice list.
				intent.putExtra("item", 2);
				// Request code 0, so the hosting activity receives the outcome in
				// onActivityResult.
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			}
		});
		return convertView;
	}
	
}
