package com.alvenix.dto;

import java.io.Serializable;

/**
 * A key/value parameter of a command or track, sent as {"k":..,"v":..}.
 */
public class P implements Serializable {
    private String k;
    private String v;

    public String getK() { return k; }

    public void setK(String k) { this.k = k; }

    public String getV() { return v; }

    public void setV(String v) { this.v = v; }
}
