/*
 * One span of minutes inside an hour. DayData maps integer keys to lists of these spans, and both
 * ends have getters and setters.
 */
package com.alvenix.dto;

import java.io.Serializable;

/**
 * Minutes 0-59 within one hour.
 */
public class TimeRange implements Serializable {
    private int startMinute;
    private int endMinute;

    public int getStartMinute() { return startMinute; }

    public void setStartMinute(int startMinute) { this.startMinute = startMinute; }

    public int getEndMinute() { return endMinute; }

    public void setEndMinute(int endMinute) { this.endMinute = endMinute; }
}
