/*
 * Stores one recommendation's ID, user ID, file name and remark as strings with plain accessors.
 */
package com.renlalio.cloudlib.bean;

/**
 * 推荐模型
 */
public class Recommend {
	/**
	 * 推荐ID
	 */
	private String CloudID;
	/**
	 * The user_id of you
	 */
	private String user_uid;
	/**
	 * 推荐实体模型的文件名
	 */
	private String xg_file;
	/**
	 * 推荐实体模型的备注
	 */
	private String mark;
	
	public String getCloudID() {
		return CloudID;
	}
	/**
	 * The parameter differs from the field only in case, so the bare name assigns the field
	 * without needing this.
	 */
	public void setCloudID(String cloudID) {
		CloudID = cloudID;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	
	public String getUser_uid() {
		return user_uid;
	}
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
	public String getXg_file() {
		return xg_file;
	}
	public void setXg_file(String xg_file) {
		this.xg_file = xg_file;
	}

}
