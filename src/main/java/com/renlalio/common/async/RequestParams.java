/*
 * Collects form fields in a LinkedHashMap and renders them in the chosen charset, either as a
 * URL-encoded query string or as a form entity.
 */
package com.renlalio.common.async;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数: 按加入的顺序保存名值对，GET 时拼成查询串，POST 时作为表单实体
 */
public class RequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private String encoding = "UTF-8";

	public RequestParams() {
	}

	public void put(String key, String value) {
		// A null key or value is dropped silently. A repeated key replaces the value but keeps its
		// first position.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void setENCODING(String encoding) {
		this.encoding = encoding;
	}

	public void setCharset(String charset) {
		setENCODING(charset);
	}

	public String getCharset() {
		return encoding;
	}

	public List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	public String getParamString() {
		// Fields are joined with '&' and encoded in the charset, so q="a b" gives "q=a+b".
		return URLEncodedUtils.format(getParamsList(), encoding);
	}

	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
