/*
 * Converts XML text to a JSONObject by walking it with a pull parser, and reads application
 * meta-data from the manifest. xml2JSON finds the root start tag, then readElement consumes each
 * element recursively up to its end tag and merges repeated child names through accumulate.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器返回的是XML: 转成JSON后再取值
 */
public class Utils {

	/**
	 * 根元素的名字为键; 属性与子元素成为对象的键，同名的子元素合成数组，
	 * 只有文字的元素取其文字，既有属性又有文字时文字放在 "content" 下。
	 * 不能解析时返回 null
	 */
	public static JSONObject xml2JSON(String xml) {
		if (xml == null)
			return null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			// Skips prolog events up to the first start tag; a document with no element returns
			// null.
			while (event != XmlPullParser.START_TAG) {
				if (event == XmlPullParser.END_DOCUMENT)
					return null;
				event = parser.next();
			}
			JSONObject root = new JSONObject();
			root.put(parser.getName(), readElement(parser));
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or JSON error is printed and gives null, so callers must check for null.
			return null;
		}
	}

	private static Object readElement(XmlPullParser parser) throws Exception {
		JSONObject obj = new JSONObject();
		// Attributes go in first, so a child element with the same name as an attribute turns that
		// key into an array.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int event = parser.next();
		// Ends at this element's own end tag, because each nested element consumes its end tag
		// inside the recursive call.
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				accumulate(obj, name, readElement(parser));
			} else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
				// Text around child elements is joined and trimmed once; e.g. <a>x<b/>y</a> gives
				// an object with b as an empty string and content "xy".
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			event = parser.next();
		}
		String content = text.toString().trim();
		// An element with no attributes and no children becomes its trimmed text string, which may
		// be empty.
		if (obj.length() == 0)
			return content;
		if (content.length() > 0)
			accumulate(obj, "content", content);
		return obj;
	}

	private static void accumulate(JSONObject obj, String name, Object value) throws JSONException {
		// The first value is stored as is, a second turns both into an array, and later values are
		// appended.
		Object old = obj.opt(name);
		if (old == null) {
			obj.put(name, value);
		} else if (old instanceof JSONArray) {
			((JSONArray) old).put(value);
		} else {
			JSONArray array = new JSONArray();
			array.put(old);
			array.put(value);
			obj.put(name, array);
		}
	}

	/** 读 AndroidManifest.xml 中 application 的 meta-data */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null)
			return null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Returns null when the key is absent or the bundle is missing; getString also returns
			// null for a value that is not a string.
			if (metaData != null)
				return metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
