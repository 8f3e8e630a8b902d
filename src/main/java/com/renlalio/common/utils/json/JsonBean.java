/*
 * Holds one Date, date, which is read only through its getter.
 */
package com.renlalio.common.utils.json;

import java.util.Date;

/**
 * The bean that JsonUtils.main reads back.
 */
public class JsonBean {

	private Date date;

	public Date getDate() {
		return date;
	}
}
