/*
 * Wraps a list of DemoLition entries, each holding one target's Record list.
 */
package com.alvenix.dto;

import java.util.List;

public class DemolitionList {
    private List<DemoLition> demolitionList;

    public List<DemoLition> getDemolitionList() { return demolitionList; }
}
