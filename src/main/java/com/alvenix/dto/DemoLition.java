/*
 * Pairs a target id with its list of Record entries; DemolitionList carries a list of these.
 */
package com.alvenix.dto;

import java.util.ArrayList;
import java.util.List;

public class DemoLition {
    private String targetId;
    private List<Record> recordList = new ArrayList<>();

    public String getTargetId() { return targetId; }

    public List<Record> getRecordList() { return recordList; }
}
