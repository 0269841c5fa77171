/*
 * Lists system messages stored in the local MessageSystem table, with a title, a body and a
 * shortened date on each row. Tapping a row shows or hides its body in place. Nothing is sent to a
 * server from here.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.user.MessageSystem;
import com.dalmebex.misc.Utils;

public class ListMessageSystemAdapter extends LocalDbBasedAdapter {

	@Override
	void initDB() {
		db = new MessageSystem(context);
	}
	
	public ListMessageSystemAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row gets its TextViews looked up once and kept in the view's tag; a recycled row
		// reads them back from that tag.
		if (needInflate(convertView)) {
			convertView = layoutInflater.inflate(R.layout.list_item_message_system, null);			
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.system_message_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.system_message_content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.system_message_date);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Bundle item = (Bundle) getItem(position);
		
		viewHolder.title.setText(item.getString("title"));
		viewHolder.content.setText(item.getString("msg"));
		// Keeps characters 2 to 15 of the formatted date: "yyyy-MM-dd HH:mm:ss" becomes "yy-MM-dd
		// HH:mm". Fewer than 16 characters throws StringIndexOutOfBoundsException.
		viewHolder.date.setText(Utils.bundleGetDate(item,"created").substring(2,16));		
	
		final ViewHolder vh = viewHolder;
    	// The click toggles the body's visibility on the holder's own view.
    	convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (vh.content.getVisibility() == View.GONE)
					vh.content.setVisibility(View.VISIBLE);
				else
					vh.content.setVisibility(View.GONE);
			}
    	});
    	
		return super.getView(position, convertView, parent);
	}
	
	private class ViewHolder  {
		TextView title;
		TextView content;
    	TextView date;
	}
}
