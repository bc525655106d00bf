/*
 * The app's SQLite and preferences singleton, bound to the application context. Preferences live in
 * the private file MelriLiaPrefFile, which the screens also read directly. The login is kept in the
 * table login_details: its presence is what BaseScreen.isUserCredentialsPresent looks for.
 * getInstance returns null until createInstance has run.
 */
package com.melrilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrilia.model.DataManager;

public class DbManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "melrilia.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PREF_FILE = "MelriLiaPrefFile";
	private static final String TABLE_LOGIN = "login_details";

	private static DbManager instance;
	private final SharedPreferences preferences;

	private DbManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the singleton on the first call; later calls keep it.
	 */
	public static synchronized void createInstance(Context context) {
		if (instance == null)
			instance = new DbManager(context.getApplicationContext());
	}

	public static DbManager getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// login_details is created by the first insertLoginDetails, so its absence means no login.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public void addToPreferences(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void removeFromPreferences(String key) {
		preferences.edit().remove(key).commit();
	}

	public boolean checkIfDataBasePresent(String tableName) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps the tokens of the last successful authentication as the one login row.
	 */
	public void insertLoginDetails() {
		DataManager dataManager = DataManager.getInstance();
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN
				+ " (_id INTEGER PRIMARY KEY, token_persistent TEXT, token_session TEXT)");
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		values.put("token_persistent", (String) dataManager.getObject("token_persistent"));
		values.put("token_session", (String) dataManager.getObject("token_session"));
		db.replace(TABLE_LOGIN, null, values);
	}
}
