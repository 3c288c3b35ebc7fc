/*
 * Wraps a list of FenceCountTargetData, one entry per target with region activities.
 */
package com.alvenix.dto;

import java.util.List;

public class FenceCountResultData {
    private List<FenceCountTargetData> recordList;

    public List<FenceCountTargetData> getRecordList() { return recordList; }
}
