/*
 * Describes one region from a reply: id, name, a geometry kind with its path, entry and exit alarm
 * rules, and a target count. The activity list is filled on the client. RegionBizRuler holds two
 * Rpt rules, and each rule exposes its alarm flag through isAlm.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A region (fence). geoType 1 circle, 2 rectangle, 3 polygon, 4 polyline, 5 point.
 */
public class FenceData implements Serializable {
    private String id;
    private String name;
    private int geoType;
    private String path;
    private RegionBizRuler regionBizRuler;
    private int targetCnt;
    /**
     * Starts empty and has no setter, so callers can add grouped activities without a null check.
     */
    private List<FenceCountTargetsData> fenceCountTargetsDatas = new ArrayList<>();

    public String getId() { return id; }

    public String getName() { return name; }

    public int getGeoType() { return geoType; }

    public String getPath() { return path; }

    public RegionBizRuler getRegionBizRuler() { return regionBizRuler; }

    public int getTargetCnt() { return targetCnt; }

    public List<FenceCountTargetsData> getFenceCountTargetsDatas() { return fenceCountTargetsDatas; }

    /** Alarm rules on entering and leaving the region. */
    public static class RegionBizRuler implements Serializable {
        private Rpt enterRpt;
        private Rpt leaveRpt;

        public Rpt getEnterRpt() { return enterRpt; }

        public Rpt getLeaveRpt() { return leaveRpt; }
    }

    /**
     * One alarm rule that holds only the alm flag.
     */
    public static class Rpt implements Serializable {
        private boolean alm;

        public boolean isAlm() { return alm; }
    }
}
