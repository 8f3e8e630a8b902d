/*
 * Wraps one writable SQLite database from LoginDBHelper and maps rows of its user table to YFUser
 * objects. It inserts accounts in a batch, updates a password by name, checks for or deletes
 * accounts by name, and lists accounts filtered by name. The connection opened in the constructor
 * is shared by every method until closeDB is called.
 */
package com.renlalio.cloudlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlibrary.dao.LoginDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问类
 * 这个类负责OpenHelper的获取,并对外公共数据操作的方法. 管理对db 的 获取和关闭
 */
public class LoginDBManger {
	
	public static final String TAG = LoginDBManger.class.getSimpleName();

	private LoginDBHelper helper = null;
	private SQLiteDatabase db = null;

	public LoginDBManger(Context mContext) {
		helper = new LoginDBHelper(mContext);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,
		// 0, mFactory);
		// 所以要确保context已初始化,我们可以把实例化dbHelper的动作放到Activity的OnCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加数据
	 * @param users
	 */
	public void add(List<YFUser> users) {
		//选择数据表操作事务
		db.beginTransaction();  //开始事务
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
		// so none of the batch is saved.
		try {
			for (YFUser user : users) {
				// This insert is positional: null goes to the first column and name and password
				// go to the next two, so the table's column order must match.
				db.execSQL("INSERT INTO user VALUES(null, ?, ?)", new Object[]{user.getDr_Name(), user.getDr_PW()});
				
			}
			db.setTransactionSuccessful();  //设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); //结束事务
		}
	}

	/**
	 * 更新数据
	 * @param user
	 */
	public void updateAge(YFUser user) {
		ContentValues cv = new ContentValues();
		cv.put("password", user.getDr_PW());
		// Changes the password of every row that has this name, and adds no row if the name is
		// absent.
		db.update("user", cv, "name = ?", new String[]{user.getDr_Name()});
		
	}
	/**
	 * 访问数据库查询是否有这个名字的账号
	 * 有:返回true ; 没有: 返回false
	 */
	public boolean queryName(String accountName) {
		
		Cursor c = db.rawQuery("select * from user where name = ?",new String[]{accountName});
		if(c.moveToNext()){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * 删除数据
	 * @param user
	 */
	public void deleteOldPerson(YFUser user) {
		db.delete("user", "name = ?", new String[]{user.getDr_Name()});
	}

	/**
	 * 查询数据
	 * @return
	 */
	public List<YFUser> query(String flag) {
		ArrayList<YFUser> users = new ArrayList<YFUser>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			YFUser user = new YFUser();
			String accountName = c.getString(c.getColumnIndex("name"));
			// The match is on a substring and is case-sensitive: flag "ab" keeps "cab" and "abc"
			// but not "AB".
			if(accountName.contains(flag)){
				
				user.set_id(c.getInt(c.getColumnIndex("_id")));
				user.setDr_Name(c.getString(c.getColumnIndex("name")));
				user.setDr_PW(c.getString(c.getColumnIndex("password")));
				users.add(user);
				
			}
			
		}
		c.close();
		return users;
	}

	/**
	 * 查询游标
	 * @return
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it; query does so after it has read
		// the rows.
		return db.rawQuery("SELECT * FROM user", null);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// After this call the shared db is closed, and every other method here fails on it.
		db.close();
	}

}
