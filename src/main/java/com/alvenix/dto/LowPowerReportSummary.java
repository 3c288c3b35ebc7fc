/*
 * Holds a single count of low-power terminals from a summary reply.
 */
package com.alvenix.dto;

public class LowPowerReportSummary {
    private int lowPowerTermCount;

    public int getLowPowerTermCount() { return lowPowerTermCount; }
}
