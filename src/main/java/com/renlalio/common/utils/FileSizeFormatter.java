/*
 * Stateless helpers: each method answers from its argument alone, apart from the file lookup in
 * isPackageInstalled.
 */
package com.renlalio.common.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Small statics the screens share: sizes as text, request codes made from resource ids, and
 * whether another app is installed.
 */
public class FileSizeFormatter {

	/** For example 2048 becomes "2.00KB". */
	public static String format(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Below 1024 the count is printed whole, so 1000 gives "1000B". Larger sizes get two
		// decimals, so 1536 gives "1.50KB", using the decimal mark of the default locale.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** A request code for startActivityForResult (16 bits at most) made from a resource id. */
	public static int toRequestCode(int resId) {
		// Keeps the low 16 bits, so 0x7f080123 gives 0x0123, which is 291. Ids that share those
		// bits give the same code.
		return resId & 0xFFFF;
	}

	/** The key text stays as the code gives it; it is not turned into anything else here. */
	public static String decode(String text) {
		return text;
	}

	/** An installed app has its data folder. */
	public static boolean isPackageInstalled(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
}
