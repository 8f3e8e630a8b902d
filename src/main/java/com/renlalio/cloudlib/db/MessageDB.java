package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
	//消息数据表名
	public static final String MSG_TABLENAME="message";

	private YFDBHelper dbHelper;

	public MessageDB(Context context){
		this.dbHelper = new YFDBHelper(context);
	}

	/**
	 * 保存message
	 * @param m
	 */
	public void saveMessage(Message m){
		// A null message is ignored without writing anything.
		if(m == null){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 保存信息的sql语句
		db.execSQL("insert into message(title,content,type,time,isNew,extra) values(?,?,?,?,?,?)",
				new Object[]{m.getTitle(),m.getContent(),m.getType(),m.getTime(),m.isNew(),m.getExtraString()});
		// Each call opens and closes its own database handle, so no connection is held between
		// calls.
		db.close();
	}

	/**
	 * 分页查询消息,按时间倒序
	 */
	public List<Message> getMessageList(int limit,int pageSize){
		List<Message> messages = new ArrayList<Message>();
		String sql = "select _id,title,content,type,time,isNew,extra from message order by time desc limit ?,?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The two values fill "limit ?,?" as offset then count; for example limit 20 and pageSize
		// 10 bind 20 and 10.
		Cursor c = db.rawQuery(sql,new String[]{String.valueOf(limit),String.valueOf(pageSize)});
		while(c.moveToNext()){
			messages.add(mkMessage(c));
		}
		c.close();
		db.close();
		return messages;
	}

	/**
	 * 通过ID获取数据
	 * @param _id
	 * @return
	 */
	public Message getMessageById(int _id){
		Message message = null;
		// The integer id is concatenated straight into the SQL text.
		String sql = "select _id,title,content,type,time,isNew,extra from message where _id=" + _id;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if(c.moveToFirst()) {
			message = mkMessage(c);
		}else {
			db.close();
			return	message;
		}
		return message;
	}

	/**
	 * 根据id标记消息为已读
	 * @param _id 消息id
	 */
	public void markMessageReaded(int _id){
		// isNew=1 marks the message read; getCount counts rows where isNew is 0.
		String sql = "update message set isNew=1 where _id=" + _id;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	public void markMessageReaded(Message m){
		// Marks every row that matches both title and content, since duplicates share the same
		// pair.
		String sql = "update message set isNew=1 where title=? and content=?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sql,new String[]{m.getTitle(),m.getContent()});
		db.close();
	}

	/**
	 * 由游标当前行构造Message
	 */
	private Message mkMessage(Cursor c){
		// The column indexes 0 to 6 follow the select order
		// _id,title,content,type,time,isNew,extra.
		int _id = c.getInt(0);
		String title = c.getString(1);
		String content = c.getString(2);
		String type = c.getString(3);
		String time = c.getString(4);
		int isNew = c.getInt(5);
		String extraString = c.getString(6);
		// The constructor takes time before type, which is the reverse of the column order.
		Message m = new Message(_id,title,content,time,type,extraString,isNew);
		return m;
	}

	/**
	 * 根据id删除某条数据
	 * @param id
	 */
	public void delMessage(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from message where _id=" + id;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 清空message表
	 */
	public void delAllMessage(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from message";
		db.execSQL(sql);
		db.close();
	}


	/**
	 * 获取未读消息数
	 * @param type 消息类型
	 * @return 未读消息数
	 */
	public long getCount(String type){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// With a type this builds "where  type = ? and isNew = 0"; without one it is just "where
		// isNew = 0".
		String sql = "select count(*) from message"+" where ";
		String[] args = null;
		if(type != null){
			sql+=" type = ? and ";
			args = new String[]{type};
		}
		sql += "isNew = 0";
		System.out.println(sql);
		Cursor cursor = db.rawQuery(sql, args);
		// count(*) always returns one row, so moving to the first row is enough.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		
		cursor.close();
		db.close();
		return count;
	}
}
