/*
 * A request body with setters only. bind chooses between binding and unbinding, and the two id
 * lists name the targets and regions it covers, sent together with the login token.
 */
package com.alvenix.dto;

import java.util.List;

/**
 * Body of updateTargetRegionRelevance: bind or unbind targets and regions.
 */
public class RelevanceData {
    private boolean bind;
    private String loginToken;
    private List<String> targetIdList;
    private List<String> regionIdList;

    public void setBind(boolean bind) { this.bind = bind; }

    public void setLoginToken(String loginToken) { this.loginToken = loginToken; }

    public void setTargetIdList(List<String> targetIdList) { this.targetIdList = targetIdList; }

    public void setRegionIdList(List<String> regionIdList) { this.regionIdList = regionIdList; }
}
