/*
 * Formats and parses times with SimpleDateFormat, creating a new formatter on each call. The
 * formatting methods and getDate use the default time zone. getTime parses in UTC, and getUnixTime
 * uses Asia/Seoul.
 */
package com.cysanix.clink.libraries.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final String GET_DATE_FORMAT_YEAR_DOT_MONTH_DOT_DAY = "yyyy.MM.dd";
    private static final String GET_DATE_FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC = "yyyyMMddHHmmss";
    private static final String GET_DATE_FORMAT_YEAR_DOT_MONTH_DOT_DAY_HOUR_MIN = "yyyy.MM.dd HH:mm";
    private static final String TIMEZONE_ASIA_SEOUL = "Asia/Seoul";
    private static final String DATEFORMAT_SERVERE = "yyyy:MM:dd HH:mm:ss";
    private static final String TIMEZONE_UTC = "UTC";

    public static String getFormatedDate(long date) {
        return getFormatedDate(date, GET_DATE_FORMAT_YEAR_DOT_MONTH_DOT_DAY);
    }

    public static String getFormatedDateTime(long dateMSec) {
        return getFormatedDate(dateMSec, GET_DATE_FORMAT_YEAR_DOT_MONTH_DOT_DAY_HOUR_MIN);
    }

    /**
     * Formats the instant as wall-clock text in the default zone, then parses that text as UTC.
     * This shifts the result by the zone's offset and drops milliseconds: in a UTC+9 zone the
     * result is nine hours after the input. A parse failure returns 0.
     */
    public static long getTime(long time) {
        DateFormat sdf = new SimpleDateFormat(DATEFORMAT_SERVERE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String strTime = sdf.format(calendar.getTime());
        long resultTime = 0;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            resultTime = sdf.parse(strTime).getTime();
        } catch (Exception e) {
            MLog.e(e);
        }
        return resultTime;
    }

    /**
     * Returns epoch milliseconds; a string that will not parse yields the current time instead of
     * an error.
     */
    public static long getUnixTime(String datetime, String dateFormat) {
        long ret = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.KOREA);
            format.setTimeZone(TimeZone.getTimeZone(TIMEZONE_ASIA_SEOUL));
            ret = format.parse(datetime).getTime();
        } catch (ParseException e) {
            MLog.e(e);
            ret = System.currentTimeMillis();
        }
        return ret;
    }

    public static String getCurrentDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(GET_DATE_FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC);
        return sdf.format(date);
    }

    public static String getFormatedDate(long dateMSec, String dateFormat) {
        String dateStr = String.valueOf(dateMSec);
        // A value of more than 13 digits, such as a microsecond count, is cut to its first 13
        // digits so it reads as milliseconds.
        if (dateStr.length() > 13)
            dateStr = dateStr.substring(0, 13);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(Long.parseLong(dateStr));
    }

    /**
     * Reads the 14-digit form written by getCurrentDateTime, and returns null if the text does not
     * parse.
     */
    public static Date getDate(String formattedDate) {
        SimpleDateFormat format = new SimpleDateFormat(GET_DATE_FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC);
        Date d = null;
        try {
            d = format.parse(formattedDate);
        } catch (ParseException e) {
            MLog.e(e);
        }
        return d;
    }
}
