/*
 * Formats and compares the app's date-time strings, which use the layout "yyyy-MM-dd HH:mm:ss" or
 * its minute-precision prefix. The day-boundary helpers take today's date shifted by day() and
 * append a fixed clock time. The comparison helpers parse full strings back to milliseconds.
 */
package com.alvenix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeProcess {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Object date) {
        // Each call makes a new SimpleDateFormat in the default locale and time zone; it formats a
        // Long as epoch milliseconds as well as a Date.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String toTime(long millis) {
        return format(FULL, millis);
    }

    /** 去掉秒: yyyy-MM-dd HH:mm */
    public static String toYearTime(String time) {
        return time != null && time.length() > 16 ? time.substring(0, 16) : time;
    }

    /** 消息时间：今天显示 HH:mm，其他显示 MM-dd HH:mm */
    public static String toSmsTime(String time) {
        if (time == null || time.length() < 16) {
            return time;
        }
        // Characters 0 to 10 hold the date, 11 to 16 hold HH:mm and 5 to 16 hold MM-dd HH:mm, so a
        // timestamp from today keeps only its clock time.
        return time.startsWith(day(0)) ? time.substring(11, 16) : time.substring(5, 16);
    }

    /** 今天加 offset 天的 yyyy-MM-dd */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so an offset of -1 on the first of a month
        // gives the last day of the month before.
        c.add(Calendar.DATE, offset);
        return format("yyyy-MM-dd", c.getTime());
    }

    public static String getTodayStartTime() {
        return day(0) + " 00:00";
    }

    public static String getTodayEndTime() {
        return day(0) + " 23:59";
    }

    public static String getYesterdayStartTime() {
        return day(-1) + " 00:00";
    }

    public static String getYesterdayEndTime() {
        return day(-1) + " 23:59";
    }

    /** 近三天(含今天)的开始 */
    public static String getThreeDay() {
        return day(-2) + " 00:00";
    }

    /** 近七天(含今天)的开始 */
    public static String getWeekStartTime() {
        return day(-6) + " 00:00";
    }

    /** yyyy-MM-dd HH:mm */
    public static String date2StringMin(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(FULL).parse(time).getTime();
        } catch (Exception e) {
            // A null or unparsable time becomes 0, the epoch, so it compares as earlier than any
            // real time.
            return 0;
        }
    }

    /** yyyy-MM-dd HH:mm:ss 是否晚于现在 */
    public static boolean isBigerNowTime(String time) {
        return parse(time) > System.currentTimeMillis();
    }

    /** time1 是否晚于 time2 */
    public static boolean isBigerTime(String time1, String time2) {
        return parse(time1) > parse(time2);
    }

    /** 补足两位，如 7 → "07" */
    public static String formatNumber(int n) {
        return String.format("%02d", n);
    }
}
