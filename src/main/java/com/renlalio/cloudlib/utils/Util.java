/*
 * Small static helpers. Dates are formatted with Locale.CHINA, and device and network questions go
 * to the common utilities. The drawing-file codec XORs each byte with one fixed key, so MD52
 * undoes MD51.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;

import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.common.utils.TimeUtil;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and names, the app's version, the device's network and memory, route figures, and the
 * encoded form of drawing files (MD51 encodes, MD52 decodes).
 */
public class Util {
	/**
	 * MD51 XORs this key into every byte and MD52 XORs it out again; changing it leaves files
	 * already encoded unreadable.
	 */
	private static final int FILE_KEY = 0x5A;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Creates a new SimpleDateFormat on each call, so no formatter instance is shared between
	 * callers.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static String getCurrentDate() {
		return now("yyyy-MM-dd");
	}

	public static String getCurrentTime() {
		return TimeUtil.getCurrentTime();
	}

	/**
	 * A timestamp to the second (yyyyMMddHHmmss), used as a file stem and as a new temporary
	 * customer's id: the customer lists and RoomController make a view id of such an id's last
	 * ten digits.
	 */
	public static String getPhotoName() {
		return now("yyyyMMddHHmmss");
	}

	public static String getVersionName(Context context) {
		return DeviceInfo.getVersionName(context);
	}

	public static boolean isBetaVer(Context context) {
		String v = getVersionName(context);
		// The check ignores case, so "1.2-Beta" counts; a null version name does not.
		return v != null && v.toLowerCase(Locale.US).contains("beta");
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkUtil.isWifiConnected(context);
	}

	/**
	 * Total memory of the device in MB.
	 */
	public static long getRAM_TOTAL(Context context) {
		return DeviceInfo.getTotalMemory(context);
	}

	public static boolean isNumber(String s) {
		// Null or blank text is not a number. Anything Double.parseDouble accepts after trimming
		// is, for example "3.5", "-2", "1e3" and even "NaN".
		if (s == null || s.trim().length() == 0)
			return false;
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A route's duration, e.g. "1小时5分钟" or "12分钟".
	 */
	public static String formatSecond(int seconds) {
		// Rounds up to a whole minute: 61 s gives 2 minutes and 0 s gives 0. For example, 3900 s
		// is 65 minutes, shown as 1小时5分钟.
		int minutes = (seconds + 59) / 60;
		if (minutes < 60)
			return minutes + "分钟";
		return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
	}

	/**
	 * A route's length, e.g. "850米" or "2.4公里".
	 */
	public static String formatMeters(int meters) {
		if (meters < 1000)
			return meters + "米";
		// Shows one decimal place: 2449 m gives 2.4公里 and 1000 m gives 1.0公里.
		return String.format(Locale.CHINA, "%.1f公里", meters / 1000.0);
	}

	/**
	 * The encoded form of a drawing file's text: its UTF-8 bytes, each XORed with the file key.
	 * ASCII stays ASCII, so an encoded file still has lines.
	 */
	public static byte[] MD51(String s) {
		// getBytes returns a fresh array, so s itself is unchanged. The result is as long as the
		// UTF-8 form, for example 4 bytes for "a中".
		byte[] b = s.getBytes(UTF8);
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (b[i] ^ FILE_KEY);
		return b;
	}

	/**
	 * Decodes MD51's bytes, given one char per byte (or a prefix of them).
	 */
	public static String MD52(char[] c) {
		byte[] b = new byte[c.length];
		// Each char must be below 256, as the ISO-8859-1 readers in FileUtil produce; the cast
		// keeps only the low byte. A prefix that cuts a multi-byte character decodes that tail as
		// a replacement character.
		for (int i = 0; i < c.length; i++)
			b[i] = (byte) (c[i] ^ FILE_KEY);
		return new String(b, UTF8);
	}
}
