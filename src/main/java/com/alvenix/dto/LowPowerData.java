/*
 * One low-power record of a target: its id, a position as lat and lon, a start time and a track
 * id, all read-only.
 */
package com.alvenix.dto;

public class LowPowerData {
    private String targetId;
    private double lat;
    private double lon;
    private long lowPowerStartTime;
    private String trkId;

    public String getTargetId() { return targetId; }

    public double getLat() { return lat; }

    public double getLon() { return lon; }

    public long getLowPowerStartTime() { return lowPowerStartTime; }

    public String getTrkId() { return trkId; }
}
