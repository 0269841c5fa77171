/*
 * Opens the file named by a Base's path and dbName, and creates or rebuilds that Base's table from
 * its generated SQL.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	Base base;

	DatabaseHelper(Context ctx, Base base, int version) {
		super(ctx, base.path + base.dbName, null, version);
		this.base = base;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(base.getCreateSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// A version bump discards only this Base's table and its rows, then recreates the table
		// empty.
		db.execSQL("DROP table IF EXISTS " + base.table);
		onCreate(db);
	}
}
