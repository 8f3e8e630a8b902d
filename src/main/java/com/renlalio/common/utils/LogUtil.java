/*
 * Thin wrappers over android.util.Log: log and debug both go to d at debug level, while info and
 * error use their own levels.
 */
package com.renlalio.common.utils;

import android.util.Log;

/**
 * Log lines under a tag.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
