package com.alvenix.dto;

import java.io.Serializable;

/**
 * A target entering (enter true) or leaving a region at activeTime.
 */
public class FenceCountActData implements Serializable {
    private String rgnId;
    private boolean enter;
    private long activeTime;
    private String trkId;

    public String getRgnId() { return rgnId; }

    public boolean isEnter() { return enter; }

    public long getActiveTime() { return activeTime; }

    public String getTrkId() { return trkId; }
}
