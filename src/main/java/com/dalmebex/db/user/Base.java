/*
 * Base for per-member SQLite tables stored under Utils.getSDCardPath in a directory named after
 * the current member id. A subclass's init supplies dbName, table, version and fieldsWithDefault.
 * The constructor builds the full column list from these: _id, created, modified, then the
 * subclass columns. Every operation opens the database, which also runs the create-if-missing
 * statement, makes one SQLiteDatabase call and closes again, exchanging rows as Bundles of
 * strings.
 */
package com.dalmebex.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dalmebex.misc.Profile;
import com.dalmebex.misc.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class Base {

	public final static String ID = "_id";
	public final static String CREATED = "created";
	public final static String MODIFIED = "modified";

	String table;
	String path;
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	Context context;
	String[] fields;
	/**
	 * Optional narrower column set used only by the multi-row fetchAll; single-row fetches always
	 * read fields.
	 */
	String[] fieldsForList;
	String[][] fieldsWithDefault;
	String dbName;
	/**
	 * Passed to DatabaseHelper; a value higher than the file's stored version makes it drop and
	 * recreate the table.
	 */
	int version = 6;
	
	abstract protected void init();
	
	public Base(Context ctx) {
		context = ctx;
		path = Utils.getSDCardPath(context) + "/db/" + Profile.getMemberId() + "/";
		// init runs from this constructor, before any subclass instance initialisers, so it may
		// use only static data and Base's own fields; initFields then depends on the
		// fieldsWithDefault it set.
		init();
		initFields();
	}
	
	protected DatabaseHelper getDbHelper() {
		return new DatabaseHelper(context, this, version);
	}
	
	private void initFields() {
		// Three slots are reserved ahead of the subclass columns, and getCreateSql relies on this
		// by starting its loop at index 3.
		fields = new String[fieldsWithDefault.length + 3];
		fields[0] = ID;
		fields[1] = CREATED;
		fields[2] = MODIFIED;
		for (int i = 0; i < fieldsWithDefault.length; i ++) {
			fields[i + 3] = fieldsWithDefault[i][0];
		}
	}
	
	// Open the database.
	public void open() throws SQLException {
		Utils.initDataPath(context, path);
		dbHelper = getDbHelper();
		db = dbHelper.getWritableDatabase();
		// Runs on every open, not only when the file is new, because several subclasses share one
		// file (both customize tables) and SQLiteOpenHelper would run onCreate only for the first
		// of them; the statement uses create if not exists, so repeats do nothing.
		dbHelper.onCreate(db);
	}

	protected String getCreateSql() {
		String s = "create table if not exists " + table + " (";
		s += ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,";
		// _id is the only column that is not TEXT.
		for (int i = 3; i < fields.length; i ++) s += fields[i] + " TEXT,";
		s += CREATED + " TEXT,";
		s += MODIFIED + " TEXT)";
		return s;
	}
	
	public Bundle newRecord() {
		Bundle bd = new Bundle();
		for(String[] s:fieldsWithDefault) {
			bd.putString(s[0], s[1]);
		}
		return bd;
	}

	// Close the database
	public void close() {
		dbHelper.close();
	}

	// Create a record based on the provided bd
	public long create(Bundle bd) {
		// Removing _id lets AUTOINCREMENT assign it; an existing created value is kept, while
		// modified is always restamped.
		bd.remove(ID);
		String created = bd.getString(CREATED);
		if (created == null) bd.putString(CREATED, Utils.getNowString());
		bd.putString(MODIFIED, Utils.getNowString());
		open();
		ContentValues values = new ContentValues();
		for(String f: bd.keySet()) {
			values.put(f, bd.getString(f));
		}
		long id = db.insert(table, null, values);
		close();
		// The new row id, or -1 if the insert failed, is written back so callers holding bd can
		// address the row.
		bd.putString(ID, id + "");
		return id;
	}

	protected static String genInIdsCondition(List<String> ids) {
		// For ids 3 and 7 this builds _id in (3,7); the list must not be empty, since get(0) is
		// read unconditionally.
		StringBuffer buf = new StringBuffer(ID);
		buf.append(" in (");
		buf.append(ids.get(0));
		for(int i = 1; i < ids.size(); i ++) {
			buf.append(",");
			buf.append(ids.get(i));
		}
		buf.append(")");
		return buf.toString();
	}
	
	// Delete the record based on the bd
	public boolean delete(Bundle bd) {
		return delete(bd.getString(ID));
	}

	// Delete the records with the provided ids
	public boolean delete(List<String> ids) {
		open();
		boolean b = db.delete(table, genInIdsCondition(ids), null) > 0;
		close();
		return b;
	}
		
	// Delete the record based on the provided id
	public boolean delete(String id) {
		open();
		boolean b = db.delete(table, ID + "=" + id, null) > 0;
		close();
		return b;
	}

	// Delete all records based on the condition
	public boolean deleteAll(String condition) {
		open();
		boolean b = db.delete(table, condition, null) > 0;
		close();
		return b;
	}
		
	// Delete all records
	public boolean empty() {
		return deleteAll(null);
	}

	// Load all records
	public List<Bundle> fetchAll() {
		return fetchAll(null);
	}

	// Load 'num' records 
	public List<Bundle> fetchAll(int num) {
		return fetchAll(null, null, num + "");
	}

	// Load all records with condition
	public List<Bundle> fetchAll(String condition) {
		return fetchAll(condition, null, null);
	}

	// Load all records with condition, sort and limit
	public List<Bundle> fetchAll(String condition, String sort, String limit) {
		// A limit of 0, which fetchAll(int) produces for num 0, means no limit.
		if (limit != null && limit.equals("0")) limit = null;
		String[] fds = fieldsForList == null ? fields : fieldsForList;
		open();
		List<Bundle> list = new ArrayList<Bundle>();
		Cursor cursor = db.query(table, fds, condition,
				null, null, null, sort, limit);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Bundle bd = new Bundle();
				for(String f: fds) {
					String v = cursor.getString(cursor
							.getColumnIndex(f));	
					bd.putString(f, v);
				}
				list.add(bd);
				cursor.moveToNext();
			}
			cursor.close();
		}
		close();
		return list;
	}

	// Load the record based on the provided id
	public Bundle fetch(String id) throws SQLException {
		return fetchOneByField(ID, id);
	}

	// Load the first record based on the fields in bd 
	public Bundle fetchOneByFields(Bundle fbd) throws SQLException {
		
		Bundle bd = null;
		// Works on a copy, so the caller's Bundle keeps its _id and timestamps.
		fbd = (Bundle) fbd.clone();
		fbd.remove(ID);
		fbd.remove(CREATED);
		fbd.remove(MODIFIED);
		open();
		String condition = "1 = 1";
		List<String> args = new ArrayList<String>();
		for(String k: fbd.keySet()) {
			// Each remaining key adds an equality test bound as a parameter: {name: x} gives 1 = 1
			// and name = ? with args [x], and an empty Bundle matches the first row.
			condition += " and " + k + " = ?";
			args.add(String.valueOf(fbd.getString(k)));
		}
		Cursor cursor = db.query(true, table, fields, condition,
				args.toArray(new String[0]), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			bd = new Bundle();
			for(String f: fields) {
				bd.putString(f, cursor.getString(cursor
						.getColumnIndex(f)));
			}
			bd.putString(ID, cursor.getString(cursor
					.getColumnIndex(ID)));
			bd.putString(CREATED, cursor.getString(cursor
					.getColumnIndex(CREATED)));
			bd.putString(MODIFIED, cursor.getString(cursor
					.getColumnIndex(MODIFIED)));
		}
		if (cursor != null) cursor.close();
		close();
		return bd;
	}

	// Load the first record based on the key and value
	public Bundle fetchOneByField(String key, String value) throws SQLException {
		
		Bundle bd = null;
		open();
		// _id values are inlined as numbers, while other keys are bound as parameters.
		String condition = key.equals(ID) ? key + " = " + value : key + " = ?";
		String[] args = key.equals(ID) ? null : new String[] { String.valueOf(value) };
		Cursor cursor = db.query(true, table, fields, condition,
				args, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			bd = new Bundle();
			for(String f: fields) {
				bd.putString(f, cursor.getString(cursor
						.getColumnIndex(f)));
			}
			bd.putString(ID, cursor.getString(cursor
					.getColumnIndex(ID)));
			bd.putString(CREATED, cursor.getString(cursor
					.getColumnIndex(CREATED)));
			bd.putString(MODIFIED, cursor.getString(cursor
					.getColumnIndex(MODIFIED)));
		}
		if (cursor != null) cursor.close();
		close();
		return bd;
	}

	// Update a record based on the primary key _id
	public boolean update(Bundle bd) {
		String id = bd.getString(ID);
		// modified is stamped into the caller's Bundle, so the caller also sees the new time; only
		// the row with this _id changes.
		bd.putString(MODIFIED, Utils.getNowString());
		return updateAll(bd, "_id=" + id);
	}
	
	// Update all records based on the bd
	public boolean updateAll(Bundle bd) {
		return updateAll(bd, null);
	}
	
	// Update all records matching the condition with the bd
	public boolean updateAll(Bundle bd, String condition) {
		open();
		ContentValues values = new ContentValues();
		for(String f: bd.keySet()) {
			values.put(f, bd.getString(f));
		}
		// A null condition updates every row; the result is true when at least one row changed.
		boolean b = db.update(table, values, condition,
				null) > 0;
		close();
		return b;
	}
	
}
