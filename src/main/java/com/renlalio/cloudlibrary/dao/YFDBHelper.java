/*
 * Opens cloud.db at version 2 and creates the message table that MessageDB uses when the database
 * is first made.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YFDBHelper extends SQLiteOpenHelper {
	public static final String TAG = "YFDBHelper";

	public static final String DB_NAME = "cloud.db";
	public static final int DB_VERSION = 2;

	/**
	 * time and isNew are declared TEXT, so numbers written to them are kept as text, and time
	 * sorts as a string.
	 */
	String createSql = "CREATE table IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "title TEXT, content TEXT,"
			+ "type TEXT,time TEXT,isNew TEXT,extra text)";

	public YFDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	/**
	 * An upgrade from an earlier version reaches this and leaves the existing file unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
