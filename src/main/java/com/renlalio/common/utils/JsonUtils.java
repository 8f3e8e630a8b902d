package com.renlalio.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON objects of the backend's answers.
 */
public class JsonUtils {

	public static JSONObject parse(String text) throws JSONException {
		return new JSONObject(text);
	}

	/** The object, or null when the text is not one. */
	public static JSONObject toJsonObject(String text) {
		try {
			return text == null ? null : parse(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject parseJson(String text) {
		return toJsonObject(text);
	}

	public static JSONObject parseObject(String text) {
		return toJsonObject(text);
	}
}
