/*
 * Holds the offline target count and an online rate from a summary reply.
 */
package com.alvenix.dto;

public class OfflineReportSummary {
    private int offlineTargetCount;
    private double onlineRate;

    public int getOfflineTargetCount() { return offlineTargetCount; }

    public double getOnlineRate() { return onlineRate; }
}
