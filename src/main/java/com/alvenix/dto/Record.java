/*
 * One timed and positioned record with a track id and an address. Every field has a setter, so
 * records can be filled from replies or built on the client, as LowPowerGroupData lists them.
 */
package com.alvenix.dto;

public class Record {
    private long time;
    private double lat;
    private double lon;
    private String trkId;
    private String adress;

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public double getLat() { return lat; }

    public void setLat(double lat) { this.lat = lat; }

    public double getLon() { return lon; }

    public void setLon(double lon) { this.lon = lon; }

    public String getTrkId() { return trkId; }

    public void setTrkId(String trkId) { this.trkId = trkId; }

    public String getAdress() { return adress; }

    public void setAdress(String adress) { this.adress = adress; }
}
