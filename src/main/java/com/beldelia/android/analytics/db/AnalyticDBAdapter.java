/*
 * Keeps logged event strings in a one-table SQLite database, one row per event, keyed by an
 * autoincrementing _id. open() must be called before any other method because it is the only place
 * that sets db. Reading the events and getLastRowId, then calling deleteRowsBefore with that id,
 * removes only the rows that were read. Rows inserted in between keep their larger ids.
 */
package com.beldelia.android.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AnalyticDBAdapter {

	/**
	 * Keep track of the database table column field names
	 */
	public static final class FieldNames {
		public static final String ID = "_id";
		public static final String EVENT = "event";
	}

	private final static String TAG = "AnalyticDBAdapter";

	// Use below for DB version control
	private static final String DATABASE_NAME = "analytic.db";
	private static final int DATABASE_VERSION = 1;

	// Table to store logged events
	private static final String TABLE_NAME_ANALYTIC = "AnalyticTable";

	private AnalyticDBHelper mOpenHelper;
	private SQLiteDatabase db;

	/**
	 * Creates an AnalyticDBAdapter
	 * 
	 * @param context
	 */
	public AnalyticDBAdapter(Context context) {
		mOpenHelper = new AnalyticDBHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	public AnalyticDBAdapter open() throws SQLiteException {
		try {
			// If a writable database can't be had, it falls back to a read-only one, and inserts
			// and deletes on it will fail.
			db = mOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = mOpenHelper.getReadableDatabase();
		}
		return this;
	}

	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * note that using this on anything by a writeable database is dangerous
	 */
	public void dropTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ANALYTIC + ";");
	}

	/**
	 * Creates the Analytic table if it does not exist yet
	 */
	public void createTables() {
		mOpenHelper.createTables(db);
	}

	public void deleteAllData() {
		db.delete(TABLE_NAME_ANALYTIC, null, null);
	}

	/**
	 * Delete the rows whose ids are up to and including the given id
	 * 
	 * @param rowId
	 */
	public int deleteRowsBefore(long rowId) {
		// For rowId 42 the clause is "_id<=42". AUTOINCREMENT never reuses ids, so rows inserted
		// later always sort above it. Returns the number of rows deleted.
		String contraint = FieldNames.ID + "<=" + rowId;
		return db.delete(TABLE_NAME_ANALYTIC, contraint, null);
	}

	/**
	 * 
	 * @param event
	 */
	public void insertEvent(String event) {
		final ContentValues values = new ContentValues();
		values.put(FieldNames.EVENT, event);
		db.insert(TABLE_NAME_ANALYTIC, null, values);
	}

	/**
	 * @return The number of events
	 */
	public int getEventCount() {
		int rowCount = 0;
		Cursor c = db.query(TABLE_NAME_ANALYTIC,
				new String[] { FieldNames.ID }, null, null, null, null, null,
				null);
		// On an empty table moveToFirst is false and the count stays 0.
		if (c.moveToFirst()) {
			rowCount = c.getCount();
		}
		c.close();
		return rowCount;
	}

	/**
	 * @return the the last Row Id
	 */
	public long getLastRowId() {
		long lastRowId = -1;
		Cursor c = db.query(TABLE_NAME_ANALYTIC,
				new String[] { FieldNames.ID }, null, null, null, null, null,
				null);
		// Returns -1 when the table is empty. The id is read with getInt and widened to long.
		if (c.moveToLast()) {
			lastRowId = c.getInt(0);
		}
		c.close();
		return lastRowId;
	}

	/**
	 * 
	 * @return a cursor over the event column of all rows
	 */
	public Cursor getAllEvents() {
		// The caller owns the returned cursor and must close it.
		return db.query(TABLE_NAME_ANALYTIC,
				new String[] { FieldNames.EVENT }, null, null, null, null, null,
				null);
	}

	private static class AnalyticDBHelper extends SQLiteOpenHelper {

		AnalyticDBHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(cont, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any version change drops every stored event before the table is made again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ANALYTIC);
			onCreate(db);
		}

		/**
		 * Creates the table that stores the logged events
		 * 
		 * @param db
		 */
		public void createTables(SQLiteDatabase db) {

			// IF NOT EXISTS makes repeated calls leave an existing table and its rows untouched.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ANALYTIC + " ("
					+ FieldNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ FieldNames.EVENT + " TEXT" + ");");
		}
	}

}
