/*
 * Wraps a list of OfflineData that starts empty rather than null.
 */
package com.alvenix.dto;

import java.util.ArrayList;
import java.util.List;

public class OfflineList {
    private List<OfflineData> recordList = new ArrayList<>();

    public List<OfflineData> getRecordList() { return recordList; }
}
