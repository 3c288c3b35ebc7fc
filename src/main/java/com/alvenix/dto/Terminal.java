/*
 * A setter-only terminal description with an id, a SIM card number, a model and a driver number,
 * built on the client and never read back through getters.
 */
package com.alvenix.dto;

public class Terminal {
    private String termId;
    private String simCardNum;
    private String model;
    private String driverNum;

    public void setTermId(String termId) { this.termId = termId; }

    public void setSimCardNum(String simCardNum) { this.simCardNum = simCardNum; }

    public void setModel(String model) { this.model = model; }

    public void setDriverNum(String driverNum) { this.driverNum = driverNum; }
}
