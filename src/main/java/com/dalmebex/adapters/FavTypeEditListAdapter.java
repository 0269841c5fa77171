/*
 * Editable list of favourite types where each row has a delete button. A tap asks for confirmation
 * through confirmRemoveItem, and doRemoveItem then deletes the type from the FavType table before
 * the base adapter drops the row.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;

public class FavTypeEditListAdapter extends FavTypeAdapter {
	
	public FavTypeEditListAdapter(Context context) {
		super(context);
	}

	public void initDataSource(){
		data = db.fetchAll();
	}
	
	protected View myGetView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// The ViewHolder kept as the row's tag saves repeated findViewById lookups when a row is
		// reused.
		if(needInflate(convertView)){
			convertView = layoutInflater.inflate(R.layout.list_item_editor, null);
			holder = new ViewHolder();
			holder.text = (TextView)convertView.findViewById(R.id.editListText);
			holder.delButton = (LinearLayout)convertView.findViewById(R.id.editListDelButton);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final String text = ((Bundle)getItem(position)).getString("name");
		holder.text.setText(text);
		final View rowView = convertView;
		// The listener is rebound on every call because a reused row must delete the item now at
		// this position, not the one it showed before.
		holder.delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmRemoveItem(rowView, "确定删除分类:" + text + "?", position);
			}
		});
		return convertView;
	}
	
	protected void doRemoveItem(int position){
		// The row is read with getItem before the position is passed on to super.doRemoveItem.
		db.delete((Bundle)getItem(position));
		super.doRemoveItem(position);
	}
	
	private class ViewHolder{
		TextView text;
		LinearLayout delButton;
	}
}
