/*
 * Aliases over DateFormatUtil for the current time as text and for parsing a date string with a
 * given pattern.
 */
package com.renlalio.common.utils;

import java.text.ParseException;
import java.util.Date;

/**
 * DateFormatUtil under the names some screens call.
 */
public class TimeUtil extends DateFormatUtil {

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		return formatFromDate(new Date(), YMD_TIME);
	}

	public static Date parseDate(String text, String format) throws ParseException {
		return parseToDate(text, format);
	}
}
