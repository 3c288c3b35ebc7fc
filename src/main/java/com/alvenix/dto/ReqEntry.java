package com.alvenix.dto;

import java.util.List;

/**
 * Latest command settings of a terminal; expectedEffectTime in epoch millis, 0 when none.
 */
public class ReqEntry {
    private List<CmdInfo> cmdInfoList;
    private long expectedEffectTime;

    public List<CmdInfo> getCmdInfoList() { return cmdInfoList; }

    public long getExpectedEffectTime() { return expectedEffectTime; }
}
