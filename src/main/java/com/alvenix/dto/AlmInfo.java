package com.alvenix.dto;

import java.io.Serializable;

/**
 * An alarm of a target: almType "0003" demolition, "0027" low power.
 */
public class AlmInfo implements Serializable {
    private String almType;
    private long almTime;

    public String getAlmType() { return almType; }

    public long getAlmTime() { return almTime; }
}
