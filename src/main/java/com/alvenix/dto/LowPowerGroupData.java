package com.alvenix.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Demolition or low-power records of one target, grouped on the client.
 */
public class LowPowerGroupData {
    private Target target;
    private List<Record> lowPowerDatas = new ArrayList<>();

    public Target getTarget() { return target; }

    public void setTarget(Target target) { this.target = target; }

    public List<Record> getLowPowerDatas() { return lowPowerDatas; }
}
