/*
 * Converts between Date and String with SimpleDateFormat, and offers four pattern constants to
 * pass in as the format. Each call builds a new formatter with the default locale, so no formatter
 * instance is shared between calls or threads.
 */
package com.renlalio.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 * desc   : 时间格式化类 DateUtil
 * </pre>
 */
public class DateFormatUtil {


    public static final String YMD_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String YMD_TIME_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String TIME = "HH:mm:ss";
    public static final String YMD = "yyyy-MM-dd";

    public static Date parseToDate(String dataString, String format) throws ParseException {
        DateFormat dateFormat= new SimpleDateFormat(format, Locale.getDefault());
        // Throws ParseException when the start of the text does not fit the pattern; text after a
        // match at the start can be ignored.
        return  dateFormat.parse(dataString);
    }

    public static String formatFromDate(Date date, String format){
        DateFormat dateFormat= new SimpleDateFormat(format, Locale.getDefault());
        return  dateFormat.format(date);
    }
}
