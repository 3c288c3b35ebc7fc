/*
 * Wraps targetInfoList, the Target entries of a query reply.
 */
package com.alvenix.dto;

import java.util.List;

public class Targets {
    private List<Target> targetInfoList;

    public List<Target> getTargetInfoList() { return targetInfoList; }
}
