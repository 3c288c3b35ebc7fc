/*
 * A command entry held in ReqEntry: an id, a list of P key/value parameters and an effective flag.
 */
package com.alvenix.dto;

import java.util.List;

public class CmdInfo {
    private String cmdId;
    private List<P> pList;
    private boolean effective;

    public String getCmdId() { return cmdId; }

    public List<P> getpList() { return pList; }

    public boolean isEffective() { return effective; }
}
