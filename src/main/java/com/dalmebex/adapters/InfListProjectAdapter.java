/*
 * Binds one project-style search result, held as a Bundle, to a reused list row and opens the
 * project detail screen when the row is tapped. getView fills a cached ViewHolder and applies
 * fixed fallback texts where a field yields nothing: stage, item, investment and building area.
 * The click handler copies the shown texts into a history record and passes it, the raw category
 * and the highlight words to the detail activity. It relies on the superclass for the inflater,
 * the region lookup, the highlight words and the optional long-click listener, and returns
 * whatever the superclass's getView returns.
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
import com.dalmebex.misc.Utils;

public class InfListProjectAdapter extends InfListAdapter {

	
	public InfListProjectAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row gets its TextViews looked up once and kept in the view's tag; a recycled row
		// reads them back from that tag.
		if (needInflate(convertView)) {
			convertView = layoutInflater.inflate(R.layout.list_item_inf_project, null);			
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.inf_title);
			viewHolder.region= (TextView) convertView.findViewById(R.id.inf_area);
			viewHolder.item = (TextView) convertView.findViewById(R.id.inf_item);
			viewHolder.fav_type = (TextView) convertView.findViewById(R.id.inf_fav_type);
			viewHolder.cate = (TextView) convertView.findViewById(R.id.inf_cate);
			viewHolder.owner = (TextView) convertView.findViewById(R.id.inf_owner);
			viewHolder.stage = (TextView) convertView.findViewById(R.id.inf_stage);
			viewHolder.invest = (TextView) convertView.findViewById(R.id.inf_invest);
			viewHolder.build = (TextView) convertView.findViewById(R.id.inf_build);
			viewHolder.date = (TextView) convertView.findViewById(R.id.inf_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Bundle item = (Bundle) getItem(position);
		String title = item.getString("title");
		Utils.setHighlight(viewHolder.title, title, highlightWords);
		
		// The third argument is the text used when the stage lookup finds nothing. If the lookup
		// yields an empty string instead, the next line replaces it with a different fixed label,
		// so these two cases show different stage texts.
		String stage = Utils.bundleGetString(item, "xiangmujinzhan|stage", "招标准备");
		stage = stage.equals("") ? "其他阶段" : stage;
		viewHolder.stage.setText(stage);
		viewHolder.item.setText(Utils.bundleGetString(item, "infoname|item", "核实项目"));		
		viewHolder.region.setText(region.getFullName(item
				.getString("city")));
		
		// An empty category is hidden rather than shown as a blank label, because a recycled row
		// may still be visible from a previous item.
		String cate = Utils.bundleGetString(item, "lingyuname|cate", "");
		viewHolder.cate.setText(cate);
		viewHolder.cate.setVisibility(cate.equals("") ? View.GONE : View.VISIBLE);
		// Investment and building area fall back to the same fixed text when their lookups find
		// nothing.
		viewHolder.invest.setText(Utils.bundleGetString(item, "gm|investscale|invest", "暂未确定"));
		viewHolder.build.setText(Utils.bundleGetString(item, "builtmj|builtmj_one|build", "暂未确定"));
		viewHolder.date.setText(Utils.bundleGetDate(item, "jointime|date"));
		
		viewHolder.fav_type.setVisibility(View.GONE);
	
		// Final copies are needed because the anonymous click handler below captures them.
		final ViewHolder vh = viewHolder;
		final Activity activity = (Activity)context;
    	convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The record stores the texts the row displays, such as the fallback labels and
				// the full region name, so the history entry matches what was on screen.
				Bundle history = new HistoryViewProject(context).newRecord();
				history.putString("title", vh.title.getText().toString());
				history.putString("item", vh.item.getText().toString());
				history.putString("region", vh.region.getText().toString());
				history.putString("date", vh.date.getText().toString());
				history.putString("cate", vh.cate.getText().toString());
				history.putString("stage", vh.stage.getText().toString());
				// Every "html" in the link becomes "json", so "/p/7.html" becomes "/p/7.json". The
				// item must contain "link", or this line throws.
				history.putString("link", item.getString("link").replace("html", "json"));				
				history.putString("invest", vh.invest.getText().toString());
				history.putString("build", vh.build.getText().toString());				
				
				Intent intent = new Intent(context, DetailsProjectFragmentActivity.class);
				// The category extra reads the raw "lingyuname" key, not the displayed category,
				// so it is null when that key is absent even if the row shows a category.
				intent.putExtra("cate", item.getString("lingyuname"));
				intent.putExtra("history", history);
				intent.putExtra("keywords", highlightWords);
				context.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			}
    	});
    	if (onLongClickListener != null) {
    		convertView.setOnLongClickListener(onLongClickListener);
    	}
    	
		// The position is kept under its own tag key, so the ViewHolder stored as the plain tag
		// stays intact.
		convertView.setTag(R.id.tag_object, new Integer(position));
		
		return super.getView(position, convertView, parent);
	}
	
	
	protected class ViewHolder  {
		TextView title;
		TextView region;
    	TextView item;
    	TextView fav_type;
    	TextView cate;
    	TextView owner;
    	TextView stage;
    	TextView invest;
    	TextView build;
    	TextView date;
    	
	}
}
