/*
 * Collects one month's work figures, set only through setters. Target keeps these in a map keyed
 * by string, and everyDayWorkHours maps a day key to an integer amount.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.Map;

public class MonthCountResult implements Serializable {
    private float monthWorkHours;
    private float dayWorkJHours;
    private int monthWorkDays;
    private Map<String, Integer> everyDayWorkHours;

    public void setMonthWorkHours(float monthWorkHours) { this.monthWorkHours = monthWorkHours; }

    public void setDayWorkJHours(float dayWorkJHours) { this.dayWorkJHours = dayWorkJHours; }

    public void setMonthWorkDays(int monthWorkDays) { this.monthWorkDays = monthWorkDays; }

    public void setEveryDayWorkHours(Map<String, Integer> everyDayWorkHours) { this.everyDayWorkHours = everyDayWorkHours; }
}
