/*
 * Binds one notice-style search result, held as a Bundle, to a reused list row, and sends a tap on
 * the row to the notice detail screen. getView fills a cached ViewHolder from the item, shows or
 * hides the attachment marker, and sets a click handler that builds the detail path. The handler
 * saves what the row displays as a history record, then opens the detail activity with that record
 * and the highlight words. The superclass supplies the inflater, the region lookup, the highlight
 * words and the optional long-click listener, and finishes the row.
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
import com.dalmebex.misc.Utils;

public class InfListNoticeAdapter extends InfListAdapter {

	public InfListNoticeAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row gets its TextViews looked up once and kept in the view's tag; a recycled row
		// reads them back from that tag.
		if (needInflate(convertView)) {
			convertView = layoutInflater.inflate(R.layout.list_item_inf_notice, null);			
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.inf_title);		
			viewHolder.region= (TextView) convertView.findViewById(R.id.inf_area);
			viewHolder.item = (TextView) convertView.findViewById(R.id.inf_item);
			viewHolder.fav_type = (TextView) convertView.findViewById(R.id.inf_fav_type);
			viewHolder.cate = (TextView) convertView.findViewById(R.id.inf_cate);
			viewHolder.date = (TextView) convertView.findViewById(R.id.inf_date);
			viewHolder.attach = (TextView) convertView.findViewById(R.id.inf_bs);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Bundle item = (Bundle) getItem(position);		
		String title = item.getString("title");
		// The title passes through Utils.setHighlight together with the adapter's highlight words,
		// rather than being set as plain text.
		Utils.setHighlight(viewHolder.title, title, highlightWords);
		
		viewHolder.item.setText(Utils.bundleGetString(item, "infoname|item", ""));		
		viewHolder.region.setText(region.getFullName(item
				.getString("city")));
		
		// The attachment marker is hidden when "fuj" is absent or equal to "0" and shown for any
		// other value.
		viewHolder.attach.setVisibility(item.getString("fuj")==null || item.getString("fuj").equals("0")?View.GONE:View.VISIBLE);
		// The category label is the same fixed literal on every row of this adapter.
		viewHolder.cate.setText("工程");
		viewHolder.date.setText(Utils.bundleGetDate(item,"jointime"));
		
		viewHolder.fav_type.setVisibility(View.GONE);
	
		// Final copies are needed because the anonymous click handler below captures them.
		final ViewHolder vh = viewHolder;
		final Activity activity = (Activity)context;
    	convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = item.getString("link"); 
				String uniseq = item.getString("uniseq");
				// A detail path is built when the item has no link, or when uniseq is longer than
				// 11 characters even if a link exists. For uniseq "ABCDEFGHIJKL" and an item text
				// without 中标, the path is "/ABCDEFGH-n2-ABCDEFGHIJKL.json"; with 中标 the middle
				// part is "n3".
				if (url==null || uniseq.length() > 11 ) { // build the detail path from uniseq
					String typeCode = vh.item.getText().toString().indexOf("中标")<0 ? "n2" : "n3";
					url = "/" + uniseq.substring(0, 8) + "-" + typeCode + "-" + uniseq  + ".json";
				}
				
				// The history record copies the texts the row shows, such as the full region name
				// and the formatted date, rather than the raw item values, and stores the computed
				// path as "link".
				Bundle history = new HistoryViewNotice(context).newRecord();
				history.putString("title", vh.title.getText().toString());
				history.putString("item", vh.item.getText().toString());
				history.putString("region", vh.region.getText().toString());
				history.putString("date", vh.date.getText().toString());
				history.putString("cate", vh.cate.getText().toString());
				history.putString("fuj",item.getString("fuj"));
				history.putString("link", url);				
				
				Intent intent = new Intent(context, DetailsNoticeFragmentActivity.class);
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
	
	
	private class ViewHolder {
		TextView title;
		TextView region;
    	TextView item;
    	TextView fav_type;
    	TextView cate;
    	TextView date;
    	TextView attach;
	}
}
