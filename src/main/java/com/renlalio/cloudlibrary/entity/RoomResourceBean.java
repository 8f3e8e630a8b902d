/*
 * Stores every field of a room file as a string and reads its lifecycle from status through
 * isDelete and isUploaded. A status other than "0", "1", "4" or "5", including the default "3",
 * answers false to both.
 */
package com.renlalio.cloudlibrary.entity;

import java.io.Serializable;

/**
 * A photo, drawing or sound file of a room. status "3" waits for upload, "0" and "1" are uploaded,
 * "4" and "5" are deleted (before or after upload).
 */
public class RoomResourceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;// 资源类型
	private String md5;
	private String update_time;// 更新时间
	/**
	 * New resources start as "3", waiting for upload, until setStatus changes it.
	 */
	private String status = "3";
	private String path;// 相对客户目录的路径
	private String interface_type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInterface_type() {
		return interface_type;
	}

	public void setInterface_type(String interface_type) {
		this.interface_type = interface_type;
	}

	public boolean isDelete() {
		// equals is called on the constants, so a null status gives false instead of an exception.
		return "4".equals(status) || "5".equals(status);
	}

	public boolean isUploaded() {
		return "0".equals(status) || "1".equals(status);
	}

	/**
	 * 录音文件
	 */
	public boolean isRecordFile() {
		// Decided only by extension, case-sensitive: "a.amr" and "a.mp3" count, "a.MP3" does not.
		return path != null && (path.endsWith(".amr") || path.endsWith(".mp3"));
	}
}
