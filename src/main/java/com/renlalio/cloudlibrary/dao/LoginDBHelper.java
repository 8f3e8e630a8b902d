/*
 * Opens the user_login.db SQLite database at version 1 and, the first time it is created, makes
 * the user table of names and passwords that LoginDBManger reads and writes.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "LoginDBHelper";

	private static final String DB_NAME = "user_login.db";
	private static final int DB_VERSION = 1;
	/**
	 * _id autoincrements, so inserts pass null for it. IF NOT EXISTS lets the statement run again
	 * without error.
	 */
	private String createSql = "CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, password VARCHAR)";

	public LoginDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	/**
	 * With DB_VERSION fixed at 1 this is not reached. Raising the version would call it, and the
	 * existing schema would be left as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
