/*
 * Serializable comment record holding the author's name, the text and the post time, all kept as
 * strings exactly as given, with no parsing or checks.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

/**
 * 订单评论
 */
public class Comment implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String content;
	private String posttime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
}
