/*
 * Stores the play history in SQLite database record.db, table record, keyed by pick. insert writes
 * through replace, so there is one row per pick with its latest name; select returns every row and
 * delete removes one pick.
 */
package com.example.toolbar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The play history: one row per pick, with its name.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Version 1 with no cursor factory; onCreate runs only when the database file does not
		// exist yet.
		super(context, "record.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pick is the primary key, which is what lets replace overwrite instead of duplicate.
		db.execSQL("CREATE TABLE record (pick TEXT PRIMARY KEY, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All rows, all columns, no ordering clause; the caller owns the Cursor and must close it.
	 */
	public Cursor select() {
		return getReadableDatabase().query("record", null, null, null, null, null, null);
	}

	public void insert(String name, String pick) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("pick", pick);
		// replace deletes any row with the same pick first: insert("a","2") then insert("b","2")
		// leaves one row, named "b".
		getWritableDatabase().replace("record", null, values);
	}

	public void delete(String pick) {
		// The pick is passed as a bound argument, so its text never becomes part of the SQL.
		getWritableDatabase().delete("record", "pick=?", new String[] { pick });
	}
}
