/*
 * Gives subclasses reads and simple updates on one table of a database shipped as an app asset and
 * opened through SQLiteAssetHelper. A subclass constructor sets table, idField and fields, and
 * every query reads exactly those columns into Bundles of strings, one Bundle per row. Each public
 * call opens the database itself and closes the helper before returning.
 */
package com.dalmebex.db.sys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for lookup tables in the packaged dalmebex.sqlite. Subclasses set table, idField and fields in
 * their constructors.
 */
public class Helper extends SQLiteAssetHelper {
	
	final static String FILE = "dalmebex.sqlite";
	final static int VERSION = 5;
	/**
	 * Null until a successful open; the read methods return an empty result instead of querying
	 * while it is still null.
	 */
	SQLiteDatabase db;
	String table, idField;
	String[] fields;
	
	public Helper(Context ctx) {
		super(ctx, FILE, null, VERSION);
	}

	private void open() {
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
		}
	}

	public List<Bundle> fetchAll() {
		return fetchAll(null);
	}

	/**
	 * Walks the cursor from the first row to past the last, copying each listed column as a
	 * string; condition and sort go straight to the query as SQL fragments.
	 */
	public List<Bundle> fetchAll(String condition, String sort) {
		open();
		List<Bundle> list = new ArrayList<Bundle>();
		if (db == null) return list;
		Cursor cursor = db.query(table, fields, condition, null, null, null, sort);
		Bundle bd;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			bd = new Bundle();
			for (String f: fields) {
				bd.putString(f, cursor.getString(cursor
						.getColumnIndex(f)));
			}
			list.add(bd);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return list;
	}

	public List<Bundle> fetchAll(String condition) {
		return fetchAll(condition, null);
	}

	public Bundle fetch(String id) {
		Bundle bd = new Bundle();
		if (id == null || id.equals("")) return bd;
		open();
		if (db == null) return bd;
		// Ids are quoted unless the key column is _id, so text codes such as Area's code column
		// compare as strings.
		String condition = idField.equals("_id") ? idField + "=" + id : idField + "='" + id + "'";
		Cursor cursor = db.query(table, fields, condition, null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			for (String f: fields) {
				bd.putString(f, cursor.getString(cursor
						.getColumnIndex(f)));
			}
		}
		cursor.close();
		close();
		return bd;
	}

	
	// Update a record based on the id field
	public boolean update(String id, Bundle bd) {
		open();
		if (db == null) return false;
		ContentValues values = new ContentValues();
		for(String f: bd.keySet()) {
			values.put(f, bd.getString(f));
		}
		boolean b = db.update(table, values, idField + "=" + id,
				null) > 0;
		close();
		return b;
	}
	
}
