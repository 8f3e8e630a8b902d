/*
 * Serializable attachment record holding a display name and a fid as strings, with plain getters
 * and setters.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

/**
 * 订单附件
 */
public class Attachment implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String fid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
