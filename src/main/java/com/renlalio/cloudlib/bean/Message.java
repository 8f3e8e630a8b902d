/*
 * Plain record whose id can be read only through get_id and set only by the full constructor.
 * Time, type and extra are kept as raw strings, with no parsing.
 */
package com.renlalio.cloudlib.bean;

/**
 * 推送/通知消息，保存在 message 表中
 */
public class Message {

	private int _id;
	private String title;
	private String content;
	private String time;
	private String type;
	private String extra;
	/** 0 未读，1 已读 */
	private int isNew;

	public Message() {
	}

	/**
	 * The only way to set _id and isNew; the empty constructor leaves them at 0.
	 */
	public Message(int _id, String title, String content, String time, String type, String extra, int isNew) {
		this._id = _id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.type = type;
		this.extra = extra;
		this.isNew = isNew;
	}

	public int get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the int flag, not a boolean, so callers compare it with 0 or 1. With no setter, a
	 * changed read state needs a new Message.
	 */
	public int isNew() {
		return isNew;
	}

	/**
	 * Accesses the extra field under the ExtraString name.
	 */
	public String getExtraString() {
		return extra;
	}

	public void setExtraString(String extra) {
		this.extra = extra;
	}
}
