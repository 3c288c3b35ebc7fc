/*
 * Pairs a target id with its list of FenceCountActData entries, each an entry or exit of a region.
 */
package com.alvenix.dto;

import java.util.List;

public class FenceCountTargetData {
    private String targetId;
    private List<FenceCountActData> activityList;

    public String getTargetId() { return targetId; }

    public List<FenceCountActData> getActivityList() { return activityList; }
}
