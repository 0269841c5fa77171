/*
 * Lists favourited projects from the project-history table with no extra filter beyond favor and
 * the chosen type. Each row shows title, region, date, item, category, stage, investment and
 * build, plus the favourite type's name when it resolves. Tapping opens the project details for a
 * result, and any long-click listener the adapter holds is attached to every row.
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
import com.dalmebex.activities.DetailsProjectFragmentActivity;
import com.dalmebex.db.user.HistoryViewProject;

public class FavoriteProjectAdapter extends FavoriteAdapter {
	public FavoriteProjectAdapter(Context context) {
		super(context);
	}
	
	@Override
	void initDB() {
		db = new HistoryViewProject(context);
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent){
		if(needInflate(convertView)){
			// A holder is made only for a newly inflated row; a reused row already carries one in
			// its default tag.
			convertView = layoutInflater.inflate(R.layout.list_item_inf_project, null);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.inf_title);
			holder.region = (TextView)convertView.findViewById(R.id.inf_area);
			holder.item = (TextView)convertView.findViewById(R.id.inf_item);
			holder.fav_type = (TextView)convertView.findViewById(R.id.inf_fav_type);
			holder.cate = (TextView)convertView.findViewById(R.id.inf_cate);
			holder.stage = (TextView)convertView.findViewById(R.id.inf_stage);
			holder.invest = (TextView)convertView.findViewById(R.id.inf_invest);
			holder.build = (TextView)convertView.findViewById(R.id.inf_build);
			holder.date = (TextView)convertView.findViewById(R.id.inf_date);					

			convertView.setTag(holder);
		}

		final Bundle bundle = (Bundle)getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.title.setText(bundle.getString("title"));
		holder.region.setText(bundle.getString("region"));
		holder.date.setText(bundle.getString("date"));
		holder.item.setText(bundle.getString("item"));
		// Unlike the notice list, every text field, cate included, is set directly and never
		// hidden.
		holder.cate.setText(bundle.getString("cate"));
		holder.stage.setText(bundle.getString("stage"));
		holder.invest.setText(bundle.getString("invest"));
		holder.build.setText(bundle.getString("build"));
		
		// A type id that getName cannot resolve to a name hides the type label; both branches set
		// visibility so reused rows are reset.
		String fav_type = favTypeDb.getName(bundle.getString("fav_type"));
		if(fav_type == null){
			holder.fav_type.setVisibility(View.GONE);
		}else{
			holder.fav_type.setText(fav_type);
			holder.fav_type.setVisibility(View.VISIBLE);
		}
		
		final Activity activity = (Activity)context;
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the notice list, the category is passed as an extra along with the title
				// and uri, and the screen is started for a result with request code 0.
				Intent intent = new Intent(context, DetailsProjectFragmentActivity.class);
				intent.putExtra("title", bundle.getString("item"));
				intent.putExtra("uri", bundle.getString("link"));
				intent.putExtra("cate", bundle.getString("cate"));
				((Activity)context).startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.slide_in_right,R.anim.no_anim);	
			}
		});	
		
		if(onLongClickListener != null){
			convertView.setOnLongClickListener(onLongClickListener);
		}
				
		// The position goes under the keyed tag tag_object, separate from the ViewHolder in the
		// default tag, so code given the view can read back which row it is.
		convertView.setTag(R.id.tag_object, Integer.valueOf(position));		
		
		return convertView;		
	}

	class ViewHolder{
		TextView title;
		TextView date;
		TextView region;
		TextView item;
		TextView fav_type;
		TextView cate;
		TextView stage;
		TextView invest;
		TextView build;
	}
}
