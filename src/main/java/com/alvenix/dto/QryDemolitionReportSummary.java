/*
 * Holds the count of demolition terminals and a demolition rate from a summary reply.
 */
package com.alvenix.dto;

public class QryDemolitionReportSummary {
    private int demolitionTermCount;
    private double demolitionRate;

    public int getDemolitionTermCount() { return demolitionTermCount; }

    public double getDemolitionRate() { return demolitionRate; }
}
