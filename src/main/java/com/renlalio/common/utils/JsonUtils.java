/*
 * Turns backend answer text into a JSONObject, choosing XML or JSON by the first non-blank
 * character. parse throws on bad text, while the other three methods return null.
 */
package com.renlalio.common.utils;

import com.renlalio.cloudlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON objects of the backend's answers. The backend answers most calls in XML, which is read
 * the way program B reads it (Utils.xml2JSON: the root element becomes the one key).
 */
public class JsonUtils {

	public static JSONObject parse(String text) throws JSONException {
		// Only leading and trailing whitespace is ignored, so "  <root/>" is read as XML and
		// anything not starting with "<" goes to org.json.
		if (text != null && text.trim().startsWith("<")) {
			JSONObject json = Utils.xml2JSON(text.trim());
			if (json == null) {
				throw new JSONException("not XML: " + text);
			}
			return json;
		}
		return new JSONObject(text);
	}

	/** The object, or null when the text is not one. */
	public static JSONObject parseObject(String text) {
		return toJsonObject(text);
	}

	/** The object, or null when the text is not one. */
	public static JSONObject toJsonObject(String text) {
		// A null text returns null here rather than reaching parse.
		try {
			return text == null ? null : parse(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject parseJson(String text) {
		return toJsonObject(text);
	}
}
