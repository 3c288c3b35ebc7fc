/*
 * Formats and parses dates with SimpleDateFormat in the default time zone and does date arithmetic
 * on the results. Every parse goes through one helper that returns the current time instead of
 * throwing, so bad input gives results computed from now. Each call creates a new formatter.
 */
package com.alvenix.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtlis {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** year: yyyy，monthDay: MM-dd，time: HH:mm，依次用 "-"、" " 连接 */
    private static String pattern(boolean year, boolean monthDay, boolean time) {
        String p = (year ? "yyyy-" : "") + (monthDay ? "MM-dd " : "") + (time ? "HH:mm" : "");
        // Trims trailing dashes and spaces. For example, year plus monthDay builds "yyyy-MM-dd "
        // and ends as "yyyy-MM-dd", and year alone ends as "yyyy".
        return p.replaceAll("[- ]+$", "");
    }

    private static Date parse(String pattern, String s) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (Exception e) {
            return new Date();
        }
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    public static String getDate(Date date, boolean year, boolean monthDay, boolean time) {
        return new SimpleDateFormat(pattern(year, monthDay, time)).format(date);
    }

    /** 按同样规则解析，失败时返回当前时间 */
    public static Date getDate(String s, boolean year, boolean monthDay, boolean time) {
        return parse(pattern(year, monthDay, time), s);
    }

    public static String getDateYearMonth(Date date) {
        return new SimpleDateFormat("yyyy-MM").format(date);
    }

    public static String getDateYearMonthDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getDateYearMonthDayHourMinute(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /** yyyy-MM(-dd) 所在月的天数 */
    public static int getDaysByDate(String date) {
        // parse ignores any text after the month, so a yyyy-MM-dd string also works with its day
        // dropped; a February of a leap year gives 29.
        return calendar(parse("yyyy-MM", date)).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 开始不晚于结束 (yyyy-MM-dd HH:mm:ss) */
    public static boolean isDateOk(String start, String end) {
        return !parse("yyyy-MM-dd HH:mm:ss", start).after(parse("yyyy-MM-dd HH:mm:ss", end));
    }

    /** 间隔不超过一年 */
    public static boolean isDateSuccess(String start, String end) {
        Calendar c = calendar(parse("yyyy-MM-dd HH:mm:ss", start));
        c.add(Calendar.YEAR, 1);
        // Adds one calendar year to the start, so an end exactly one year later passes and one
        // second later fails.
        return !parse("yyyy-MM-dd HH:mm:ss", end).after(c.getTime());
    }

    /** 起止日期之间的所有月份 yyyy-MM (含首尾) */
    public static List<String> getMons(String startDate, String endDate) {
        List<String> mons = new ArrayList<>();
        Calendar c = calendar(parse("yyyy-MM", startDate));
        Date end = parse("yyyy-MM", endDate);
        // Both ends parse to the first day of their month, so the end month is included. An end
        // before the start gives an empty list.
        while (!c.getTime().after(end)) {
            mons.add(getDateYearMonth(c.getTime()));
            c.add(Calendar.MONTH, 1);
        }
        return mons;
    }

    /** HH:mm(:ss) 的秒数 */
    private static int seconds(String time) {
        String[] s = time.trim().split(":");
        int sec = 0;
        for (int i = 0; i < 3; i++) {
            // Folds hours, minutes and seconds: "01:30" gives (1*60+30)*60+0 = 5400, because a
            // missing seconds part counts as 0.
            sec = sec * 60 + (i < s.length ? Integer.parseInt(s[i].trim()) : 0);
        }
        return sec;
    }

    public static int getMinutesByTime(String time) {
        return seconds(time) / 60;
    }

    public static int getSecond(String start, String end) {
        // Negative when end is earlier in the day; times are not wrapped past midnight.
        return seconds(end) - seconds(start);
    }

    /** 起止日期 yyyy-MM-dd 的天数 (含首尾)，至少1天 */
    public static int getDay(String startDate, String endDate) {
        // Rounds to whole days, so a 23- or 25-hour day at a daylight-saving change still counts
        // as one. The same start and end give 0 here and 1 after adding one, and max keeps an end
        // before the start at 1.
        long days = Math.round((parse("yyyy-MM-dd", endDate).getTime() - parse("yyyy-MM-dd", startDate).getTime()) / (double) DAY);
        return (int) Math.max(1, days + 1);
    }
}
