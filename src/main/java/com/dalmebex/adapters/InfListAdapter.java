/*
 * Base list adapter that keeps a Region helper built from the context and an optional highlight
 * string, both in package-visible fields.
 */
package com.dalmebex.adapters;

import android.content.Context;

import com.dalmebex.db.sys.Region;

public class InfListAdapter extends MyBaseAdapter {

	Region region;
	String highlightWords;
	
	public InfListAdapter(Context context){
		super(context);
		region = new Region(context);
	}
	
	public void setHighlightWords(String words){
		highlightWords = words;
	}
	
}
