/*
 * Reads the area table of the packaged lookup database, where rows are keyed by the text column
 * code.
 */
package com.dalmebex.db.sys;

import android.content.Context;

class Area extends Helper {

	final static String ID = "code";
	final static String[] FIELDS = {ID, "name"};

	public Area(Context ctx) {
		super(ctx);
		table = "area";
		idField = ID;
		fields = FIELDS;
	}

}
