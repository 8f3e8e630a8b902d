/*
 * Stores and looks up saved login users (name and password) in the user table through
 * LoginDBHelper. The constructor opens one writable database that every method shares until
 * close() is called. Update, delete and exists match a user's name exactly. findUsers walks the
 * full-table cursor from queryAll and filters by substring in Java.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlibrary.entity.YFUser;

import java.util.ArrayList;
import java.util.List;

public class LoginDBManger {
	public static final String TAG = "LoginDBManger";

	private LoginDBHelper helper = null;
	private SQLiteDatabase database = null;

	public LoginDBManger(Context context) {
		helper = new LoginDBHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * 向数据库中插入多条数据
	 * */
	public void insertUsers(List<YFUser> userList) {
		// All inserts share one transaction. If any execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction rolls every row back.
		database.beginTransaction();
		try {
			// The null fills _id so SQLite assigns it, and the two values follow the column order
			// name, password.
			String sql = "INSERT INTO user VALUES(null, ?, ?)";
			for (YFUser user : userList) {
				database.execSQL(sql, new Object[] { user.getDr_Name(),
						user.getDr_PW() });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void updatePassword(YFUser user) {
		ContentValues cv = new ContentValues();
		cv.put("password", user.getDr_PW());
		String whereClause = "name = ?";
		String[] whereArgs = { user.getDr_Name() };
		// Every row with this exact name gets the new password. A name with no row changes
		// nothing.
		database.update("user", cv, whereClause, whereArgs);
	}

	public boolean exists(String username) {
		String sql = "select * from user where name = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { username });
		// True as soon as one row with exactly this name is found.
		if (cursor.moveToNext()) {
			return true;
		} else {
			return false;
		}
	}

	public void deleteUser(YFUser user) {
		String whereClause = "name = ?";
		String[] whereArgs = { user.getDr_Name() };
		database.delete("user", whereClause, whereArgs);
	}

	public List<YFUser> findUsers(String username) {
		List<YFUser> userList = new ArrayList<YFUser>();
		Cursor cursor = queryAll();
		while (cursor.moveToNext()) {
			YFUser user = new YFUser();
			// Case-sensitive substring match: searching "li" keeps both "alice" and "li". An empty
			// username matches every row.
			if (cursor.getString(cursor.getColumnIndex("name")).contains(username)) {
				user.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				user.setDr_Name(cursor.getString(cursor.getColumnIndex("name")));
				user.setDr_PW(cursor.getString(cursor
						.getColumnIndex("password")));
				userList.add(user);
			}
		}
		cursor.close();
		return userList;
	}

	/**
	 * The caller receives the open cursor and must close it, as findUsers does.
	 */
	public Cursor queryAll() {
		String sql = "SELECT * FROM user";
		return database.rawQuery(sql, null);
	}

	public void close() {
		database.close();
	}
}
