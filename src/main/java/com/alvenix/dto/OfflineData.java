/*
 * Holds one offline terminal: its id, the last track id, the last online time and the last
 * position. The client adds an address and the matching Target through setters after parsing.
 */
package com.alvenix.dto;

public class OfflineData {
    private String termId;
    private String lastTrk;
    private long lastOnlineTime;
    private double lastLat;
    private double lastLon;
    private String adress;
    private Target target;

    public String getTermId() { return termId; }

    public String getLastTrk() { return lastTrk; }

    public long getLastOnlineTime() { return lastOnlineTime; }

    public double getLastLat() { return lastLat; }

    public double getLastLon() { return lastLon; }

    public String getAdress() { return adress; }

    public void setAdress(String adress) { this.adress = adress; }

    public Target getTarget() { return target; }

    public void setTarget(Target target) { this.target = target; }
}
