/*
 * Keeps app messages in the message table of cloud.db, opened through YFDBHelper. Unlike
 * LoginDBManger, each method gets its own database handle from the helper and closes it, so no
 * handle is held between calls. Rows come back through readMessage, which depends on the fixed
 * column order of the select lists in queryPage and queryById. countUnread treats isNew = 0 as
 * unread, and the markRead methods set it to 1.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
	public static final String TABLE_NAME = "message";

	private YFDBHelper helper;

	public MessageDB(Context context) {
		helper = new YFDBHelper(context);
	}

	// 新增一条消息
	public void insertMessage(Message message) {
		if (message != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Values are bound in the order of the column list: title, content, type, time, isNew,
			// extra.
			db.execSQL(
					"insert into "
							+ TABLE_NAME
							+ "(title,content,type,time,isNew,extra) values(?,?,?,?,?,?)",
					new Object[] { message.getTitle(), message.getContent(),
							message.getType(), message.getTime(),
							Integer.valueOf(message.isNew()), message.getExtraString() });
			db.close();
		}
	}

	// 分页查询消息列表
	public List<Message> queryPage(int offset, int size) {
		List<Message> messages = new ArrayList<Message>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// time is a TEXT column, so "desc" orders by string comparison. limit ?,? skips offset
		// rows and then takes size rows, so offset 20 with size 10 returns rows 21 to 30.
		String sql = "select _id,title,content,type,time,isNew,extra from "
				+ TABLE_NAME + " order by time desc limit ?,?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(offset),
				String.valueOf(size) });
		while (cur.moveToNext()) {
			Message msg = readMessage(cur);
			messages.add(msg);
		}
		cur.close();

		db.close();

		return messages;
	}

	// 根据id查询一条消息
	public Message queryById(int id) {
		String sql = "select _id,title,content,type,time,isNew,extra from "
				+ TABLE_NAME + " where _id=" + id;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		if (cur.moveToFirst()) {
			return readMessage(cur);
		} else {
			db.close();
			return null;
		}
	}
	
	
	
	// 根据id将一条消息标记为已读
	 public void markReadById(int id) {
	 String sql = "update " + TABLE_NAME + " set isNew=1 where _id=" + id;
	 SQLiteDatabase db = helper.getWritableDatabase();
	 db.execSQL(sql);
	 db.close();
	 }
	
	// 根据标题和内容将消息标记为已读
	 public void markRead(Message message) {
	 SQLiteDatabase db = helper.getWritableDatabase();
	 // Every row with the same title and content is marked, which can be more than one message.
	 db.execSQL("update " + TABLE_NAME + " set isNew=1 where title=? and content=?", new String[]{message.getTitle(),message.getContent()});
	 db.close();
	 }

	private Message readMessage(Cursor cur) {
		Message msg;
		// These indexes follow the select list _id,title,content,type,time,isNew,extra. Reordering
		// that list needs the same change here.
		int index_id = 0,index_title = 1,index_content = 2,index_type = 3,index_time = 4,index_isNew = 5,index_extra = 6;
		int id = cur.getInt(index_id);
		String title = cur.getString(index_title);
		String content = cur.getString(index_content);
		String type = cur.getString(index_type);
		String time = cur.getString(index_time);
		int isNew = cur.getInt(index_isNew);
		String extra = cur.getString(index_extra);
		// The constructor takes time before type, which is the reverse of their column order.
		msg = new Message(id, title, content, time, type, extra, isNew);
		return msg;
	}

	// 根据id删除一条消息
	 public void deleteById(int id) {
	 SQLiteDatabase db = helper.getWritableDatabase();
	 db.execSQL("delete from " + TABLE_NAME + " where _id=" + id);
	 db.close();
	 }
	 
	// 删除所有消息
	 public void deleteAll() {
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.execSQL("delete from " + TABLE_NAME);
		 db.close();
	 }

	// 查询未读消息个数
	public long countUnread(String type) {
		SQLiteDatabase db = helper.getReadableDatabase();

		// Builds "... where type = ? and isNew = 0" when a type is given. With type null it builds
		// "... where isNew = 0" and counts unread messages of every type.
		String sql = "select count(*) from " + TABLE_NAME;
		String[] args = null;
		if(type != null){
			sql += " where " + " type = ? and ";
			args = new String[] { type };
		}else{
			sql += " where ";
		}
		sql += "isNew = 0";
		
		System.out.println(sql);
		Cursor cur = db.rawQuery(sql, args);
		// count(*) always yields exactly one row, so this succeeds even on an empty table, and the
		// count is then 0.
		cur.moveToFirst();

		long rowSize = cur.getLong(0);
		cur.close();

		db.close();
		return rowSize;
	}
}
