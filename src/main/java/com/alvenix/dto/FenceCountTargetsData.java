/*
 * Pairs a Target with the FenceCountActData entries gathered for it. The list starts empty and has
 * no setter, so callers add to the list that the getter returns.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A target's region activities, gathered on the client.
 */
public class FenceCountTargetsData implements Serializable {
    private Target target;
    private List<FenceCountActData> fenceCountActDatas = new ArrayList<>();

    public Target getTarget() { return target; }

    public void setTarget(Target target) { this.target = target; }

    public List<FenceCountActData> getFenceCountActDatas() { return fenceCountActDatas; }
}
