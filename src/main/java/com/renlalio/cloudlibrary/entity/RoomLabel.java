/*
 * Holds one list of strings, tag_r, and four single string tags. tag_r starts as an empty
 * ArrayList, so getTag_r returns null only after setTag_r(null). The four strings start null.
 */
package com.renlalio.cloudlibrary.entity;

import java.util.ArrayList;
import java.util.List;

public class RoomLabel {
	private List<String> tag_r = new ArrayList<String>();
	private String tag_comment, tag_p, tag_s, tag_m;

	public String getTag_comment() {
		return tag_comment;
	}

	public void setTag_comment(String tag_comment) {
		this.tag_comment = tag_comment;
	}

	public List<String> getTag_r() {
		return tag_r;
	}

	public void setTag_r(List<String> tag_r) {
		this.tag_r = tag_r;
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

}
