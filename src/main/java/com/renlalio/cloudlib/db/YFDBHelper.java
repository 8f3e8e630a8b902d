/*
 * Opens cloud.db at version 2 through SQLiteOpenHelper, which calls onCreate on first open to
 * create the message table. onUpgrade only logs, so a version bump leaves existing tables as they
 * are.
 */
package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class YFDBHelper extends SQLiteOpenHelper {

	String sql_message = "CREATE table IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, content TEXT,type TEXT,time TEXT,isNew TEXT,extra text)";

	public static final String TAG = "YFDBHelper";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	public static final int CLOUD_DBVERSION = 2;
	public static final String CLOUD_DBNAME = "cloud.db";

	public YFDBHelper(Context context) {
		super(context, CLOUD_DBNAME, null, CLOUD_DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_message);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "database onUpgrade()");
	}

}
