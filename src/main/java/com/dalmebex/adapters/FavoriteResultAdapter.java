/*
 * Favourite notices restricted to rows whose item is "中标结果", reusing the notice row layout.
 */
package com.dalmebex.adapters;

import android.content.Context;

public class FavoriteResultAdapter extends FavoriteNoticeAdapter {
	public FavoriteResultAdapter(Context context) {
		super(context);
	}	
	
	protected String getCondition(){
		return " and item = '中标结果'";
	}
}
