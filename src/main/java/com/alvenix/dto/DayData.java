package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Work of a target on one day ("yyyy-MM-dd"); workTimeList holds "HH:mm,HH:mm" ranges.
 */
public class DayData implements Serializable {
    private String date;
    private List<String> workTimeList = new ArrayList<>();
    private Map<Integer, List<TimeRange>> mapTable;

    public String getDate() { return date; }

    public List<String> getWorkTimeList() { return workTimeList; }

    public void setMapTable(Map<Integer, List<TimeRange>> mapTable) { this.mapTable = mapTable; }
}
