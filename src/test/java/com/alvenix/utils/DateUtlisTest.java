/*
 * Pins down the date helpers of DateUtlis and TimeProcess with fixed inputs: days in a month, the
 * months a span touches, inclusive day counts, minutes and seconds from clock times, the rules for
 * a valid period, and the start and end times of ranges counted back from today.
 */
package com.alvenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The date arithmetic that the work-hour report and the time-range pickers rest on. */
public class DateUtlisTest {

    @Test
    public void monthsAndDays() {
        // The month length follows the year, so February 2024 gives 29 and February 2023 gives 28;
        // both a yyyy-MM value and a full date are accepted.
        assertEquals(29, DateUtlis.getDaysByDate("2024-02"));
        assertEquals(28, DateUtlis.getDaysByDate("2023-02-10"));
        // Every month the span touches is listed, including the partial first and last ones,
        // across the year end.
        assertEquals(Arrays.asList("2024-11", "2024-12", "2025-01"), DateUtlis.getMons("2024-11-20", "2025-01-03"));
        // both ends count, across a month end
        assertEquals(4, DateUtlis.getDay("2024-02-27", "2024-03-01"));
        assertEquals(1, DateUtlis.getDay("2024-03-01", "2024-03-01"));
        // 01:30 is 60 + 30 = 90 minutes; 08:00 to 09:00 is 60 × 60 = 3600 seconds.
        assertEquals(90, DateUtlis.getMinutesByTime("01:30"));
        assertEquals(3600, DateUtlis.getSecond("08:00", "09:00"));
    }

    @Test
    public void periodsMustRunForwardAndAtMostOneYear() {
        // Equal start and end count as a valid period.
        assertTrue(DateUtlis.isDateOk("2024-01-01 00:00:00", "2024-01-01 00:00:00"));
        assertFalse(DateUtlis.isDateOk("2024-01-02 00:00:00", "2024-01-01 00:00:00"));
        // Exactly one year is still allowed, while one second more is refused.
        assertTrue(DateUtlis.isDateSuccess("2024-01-01 00:00:00", "2025-01-01 00:00:00"));
        assertFalse(DateUtlis.isDateSuccess("2024-01-01 00:00:00", "2025-01-01 00:00:01"));
    }

    @Test
    public void rangeGettersSpanWholeDaysEndingToday() throws Exception {
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        assertEquals(today + " 00:00", TimeProcess.getTodayStartTime());
        assertEquals(today + " 23:59", TimeProcess.getTodayEndTime());
        // Yesterday ends at 23:59 of the day before today.
        c.add(Calendar.DATE, -1);
        assertEquals(minute.format(c.getTime()).substring(0, 10) + " 23:59", TimeProcess.getYesterdayEndTime());
        // Six days back in all (1 + 5): the week range starts at 00:00 six days before today, so
        // together with today it spans seven days.
        c.add(Calendar.DATE, -5);
        assertEquals(minute.format(c.getTime()).substring(0, 10) + " 00:00", TimeProcess.getWeekStartTime());
        // One second later already counts as the bigger time.
        assertTrue(TimeProcess.isBigerTime("2024-01-01 00:00:01", "2024-01-01 00:00:00"));
    }
}
