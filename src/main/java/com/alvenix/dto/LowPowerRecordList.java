/*
 * Wraps a list of LowPowerData that starts empty rather than null.
 */
package com.alvenix.dto;

import java.util.ArrayList;
import java.util.List;

public class LowPowerRecordList {
    private List<LowPowerData> recordList = new ArrayList<>();

    public List<LowPowerData> getRecordList() { return recordList; }
}
