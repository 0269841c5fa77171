/*
 * Reads small id/name/code lists from the packaged database, using the table named by the caller
 * with an s appended when missing. It turns comma-separated id strings, as stored in user records,
 * into display names or codes by fetching one row per id.
 */
package com.dalmebex.db.sys;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CommonList extends Helper {

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CODE = "code";
	
	private static final String[] FIELDS = {ID, NAME, CODE};

	public CommonList(Context ctx, String table) {
		super(ctx);
		// Pluralising lets callers pass a field name, so search_period and search_periods both
		// read table search_periods.
		this.table = table.endsWith("s") ? table: table + "s";
		fields = FIELDS;
		idField = ID;
	}

	public List<Bundle> fetchAll(boolean hasAll) {
		List<Bundle> list = super.fetchAll();
		// The synthetic entry with id and code 0 is prepended only when the first row is not
		// already id 0; an empty result is returned unchanged.
		if (hasAll && list.size() > 0) {
			Bundle bd = list.get(0);
			if (!bd.getString(ID).equals("0")) {
				bd = new Bundle();
				bd.putString(ID, "0");
				bd.putString(NAME, "所有");
				bd.putString(CODE, "0");
				List<Bundle> list2 = new ArrayList<Bundle>();
				list2.add(bd);
				list2.addAll(list);
				list = list2;
			}
		}
		return list;
	}

	public String getName(String ids) {
		String[] idsarr = ids.split(",");
		Bundle bd = fetch(idsarr[0]);
		String s = bd.getString(NAME);
		if (idsarr.length > 1) {
			// Only the first id's row is read; for 3,5,8 the first name gets a fixed suffix
			// carrying the count 3.
			s += "等" + idsarr.length + "个";
		}
		if (s == null && ids.startsWith("0")) s = "所有";
		return s;
	}
	
	public String getCode(String id) {
		Bundle bd = fetch(id);
		return bd.getString(CODE);
	}

	public String getCodes(String ids) {
		String s = "";
		for(String id: ids.split(",")) {
			s += getCode(id) + ",";
		}
		return s.endsWith(",") ? s.substring(0, s.length() - 1) : s;
	}

	public static String getName(Context ctx, Bundle bd, String field) {
		CommonList helper = new CommonList(ctx, field);
		String ids = bd.getString(field);
		return helper.getName(ids);
	}
}
