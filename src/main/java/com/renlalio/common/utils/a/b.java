/*
 * Serializes any object to JSON text with fastjson's JSON.toJSONString.
 */
package com.renlalio.common.utils.a;

import com.alibaba.fastjson.JSON;

/**
 * A bean's text: its properties as JSON.
 */
public class b {

	public static String a(Object bean) {
		return JSON.toJSONString(bean);
	}
}
