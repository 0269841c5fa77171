/*
 * Renders one row of a saved project search. getView reuses the tagged ViewHolder or inflates a
 * new row, then fills every TextView from the record that HistorySearchAdapter.getItem re-fetches
 * from the database by _id. Every field is set on each bind, so no visibility needs resetting when
 * a row is reused.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.user.HistorySearchProject;

public class HistorySearchProjectAdapter extends HistorySearchAdapter {
	
	/**
	 * Holds the row's TextViews and is kept in the row's tag, so a recycled row is bound without
	 * new lookups.
	 */
	class ViewHolder {
		TextView region;
		TextView position;
		TextView kws_inc;
		TextView category;
		TextView stage;
		TextView item;
		TextView period;
		TextView created;
	}
	
	public HistorySearchProjectAdapter(Context context) {
		super(context);
	}

	public HistorySearchProjectAdapter(Context context, int limit){
		super(context, limit);
	}
	
	@Override
	void initDB() {
		db = new HistorySearchProject(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.history_search_item_project, null);
			holder = new ViewHolder();
			holder.region = (TextView)convertView.findViewById(R.id.region);
			holder.position = (TextView)convertView.findViewById(R.id.position);
			holder.kws_inc = (TextView)convertView.findViewById(R.id.kws_inc);
			holder.category = (TextView)convertView.findViewById(R.id.cate);
			holder.stage = (TextView)convertView.findViewById(R.id.stage);
			holder.item = (TextView)convertView.findViewById(R.id.item);
			holder.period = (TextView)convertView.findViewById(R.id.period);
			holder.created = (TextView)convertView.findViewById(R.id.created);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the database record rather than the in-memory entry, so the row shows
		// the current stored values.
		Bundle data = (Bundle) getItem(position);
		holder.kws_inc.setText(data.getString("kws_inc"));
		holder.category.setText(data.getString("project_categorie_text"));
		holder.stage.setText(data.getString("project_stage_text"));
		holder.region.setText(data.getString("region_text"));
		holder.position.setText(data.getString("search_position_text"));
		holder.item.setText(data.getString("project_item_text"));
		holder.period.setText(data.getString("search_period_text"));
		// Characters 5 to 9 of modified. The value needs at least 10 characters or substring
		// throws.
		holder.created.setText(data.getString("modified").substring(5,10));
		return convertView;
	}

}
