/*
 * Holds a room's tags as strings plus a list of areas, exposed through getters and setters.
 */
package com.renlalio.cloudlib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间标签
 */
public class RoomLabel {
	/**
	 * 账号传过来的信息附加进来
	 */
	private String tag_comment;
	/**
	 * 区域
	 */
	private List<String> tag_r = new ArrayList<>();
	/**
	 * 房间
	 */
	private String tag_p;
	/**
	 * 备注
	 */
	private String tag_s;
	private String tag_m;
	
	
	public String getTag_comment() {
		return tag_comment;
	}
	public void setTag_comment(String tag_comment) {
		this.tag_comment = tag_comment;
	}
	
	public String getTag_p() {
		return tag_p;
	}
	public void setTag_p(String tag_p) {
		this.tag_p = tag_p;
	}
	public String getTag_s() {
		return tag_s;
	}
	public void setTag_s(String tag_s) {
		this.tag_s = tag_s;
	}
	public String getTag_m() {
		return tag_m;
	}
	public void setTag_m(String tag_m) {
		this.tag_m = tag_m;
	}

	/**
	 * Returns the live list, which starts empty, so callers can add areas to it directly. It is
	 * null only after setTag_r(null).
	 */
	public List<String> getTag_r() {
		return tag_r;
	}
	/**
	 * Replaces the list reference rather than copying the entries.
	 */
	public void setTag_r(List<String> tag_r) {
		this.tag_r = tag_r;
	}

}
