/*
 * Base for the favourite lists: it loads rows with favor = 1 from the subclass's table, filtered
 * by the chosen favourite type and by an extra clause from getCondition, newest date first.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.db.user.FavType;

public abstract class FavoriteAdapter extends LocalDbBasedAdapter {
	FavType favTypeDb;
	/**
	 * "0" means no filter by type.
	 */
	String favType = "0";

	public FavoriteAdapter(Context context) {
		super(context);
		favTypeDb = new FavType(context);
	}
	
	public void setFavType(String fav_type){
		favType = fav_type;
	}
	
	@Override
	public void initDataSource(){
		String cond = "";
		if(!favType.equals("0")){
			// Example: favType "3" in the notice list gives "favor = 1 and fav_type = '3' and item
			// <> '中标结果'".
			cond = " and fav_type = '" + favType + "'";
		}
		data = db.fetchAll("favor = 1" + cond + getCondition(), "date desc", null);
	}
	
	protected String getCondition(){
		return "";
	}
	
	/**
	 * Un-favouriting sets favor to "0" and updates the row instead of deleting it, and refresh
	 * drops it from the list because the query needs favor = 1.
	 */
	protected void doRemoveItem(int position){
		Bundle bundle = (Bundle)super.getItem(position);
		bundle.putString("favor", "0");
		db.update(bundle);
		refresh();
	}	
	
	public void changeType(int position, String fav_type){
		Bundle bundle = (Bundle)getItem(position);
		bundle.putString("fav_type", fav_type);
		db.update(bundle);
		super.setItem(position);
	}

}
