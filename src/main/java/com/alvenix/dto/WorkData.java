/*
 * One month of a target's work, built on the client through setters: the month key, a total in
 * seconds and that month's DayData entries. Target keeps a list of these.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Work of a target in one month ("yyyy-MM"), gathered on the client.
 */
public class WorkData implements Serializable {
    private String month;
    private int workSecond;
    private List<DayData> dayDatas;

    public String getMonth() { return month; }

    public void setMonth(String month) { this.month = month; }

    public int getWorkSecond() { return workSecond; }

    public void setWorkSecond(int workSecond) { this.workSecond = workSecond; }

    public List<DayData> getDayDatas() { return dayDatas; }

    public void setDayDatas(List<DayData> dayDatas) { this.dayDatas = dayDatas; }
}
