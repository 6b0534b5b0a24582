/*
 * Builds date and time formatters that render in UTC instead of the device zone, while keeping the
 * default locale's layout. Each call returns a new instance, so settings changed on one formatter
 * do not affect another.
 */
package com.meldalio.android.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UtcDateFormat {

    public static DateFormat getDateInstance() {
        DateFormat df = SimpleDateFormat.getDateInstance();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    public static DateFormat getDateInstance(int flag) {
        DateFormat df = SimpleDateFormat.getDateInstance(flag);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    public static DateFormat getTimeInstance() {
        // Time only, in the SHORT style, with no date part.
        DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    public static DateFormat getDateTimeInstance() {
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * format is a SimpleDateFormat pattern such as "yyyy-MM-dd"; an invalid pattern makes the
     * constructor throw IllegalArgumentException.
     */
    public static DateFormat getInstance(String format) {
        DateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

}
