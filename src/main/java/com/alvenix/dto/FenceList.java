/*
 * Wraps regionInfoList, one FenceData per region in a reply.
 */
package com.alvenix.dto;

import java.util.List;

public class FenceList {
    private List<FenceData> regionInfoList;

    public List<FenceData> getRegionInfoList() { return regionInfoList; }
}
