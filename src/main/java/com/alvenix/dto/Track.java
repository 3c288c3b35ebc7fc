/*
 * Holds one position report parsed from a reply: terminal and track ids, latitude and longitude,
 * receive, terminal and server times, several signal and status values, and a list of P
 * parameters. Only serverTime and the address have setters, so every other field comes from
 * parsing.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One position report of a terminal (WGS84, times in epoch millis).
 */
public class Track implements Serializable {
    private String termId;
    private String trkId;
    private double lat;
    private double lon;
    private long recvTime;
    private long termTime;
    private long serverTime;
    /**
     * getSwList returns this array itself, so a caller that changes the array changes the track.
     */
    private int[] swList;
    private int baaccy;
    private int instant;
    private int dBm;
    private int satl;
    private String spd;
    private int head;
    /**
     * Starts empty, so getpList gives an empty list when a reply omits the parameters.
     */
    private List<P> pList = new ArrayList<>();
    private String adress;

    public String getTermId() { return termId; }

    public String getTrkId() { return trkId; }

    public double getLat() { return lat; }

    public double getLon() { return lon; }

    public long getRecvTime() { return recvTime; }

    public long getTermTime() { return termTime; }

    public long getServerTime() { return serverTime; }

    public void setServerTime(long serverTime) { this.serverTime = serverTime; }

    public int[] getSwList() { return swList; }

    public int getBaaccy() { return baaccy; }

    public int getInstant() { return instant; }

    public int getdBm() { return dBm; }

    public int getSatl() { return satl; }

    public String getSpd() { return spd; }

    public int getHead() { return head; }

    public List<P> getpList() { return pList; }

    public String getAdress() { return adress; }

    public void setAdress(String adress) { this.adress = adress; }
}
