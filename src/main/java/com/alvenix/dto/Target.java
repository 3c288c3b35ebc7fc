/*
 * Holds a tracked target: identity and terminal fields from the server, plus data filled on the
 * client: the latest Track, alarms, monthly WorkData, per-day DayData, a map of month results and
 * a selection flag. Being Serializable lets lists of targets travel in a Bundle, as
 * AbnormalTargetFragment does.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tracked target (vehicle) with its terminal; track, alarms and work-hour data are filled on the client.
 */
public class Target implements Serializable, Cloneable {
    private String targetId;
    private String name;
    private String termId;
    private String icon;
    private String memo;
    private String sim;
    private String modeCode;
    private String targetName;
    private Track track;
    /**
     * The lists start empty, but setAlmInfoList can put any list in place of this one, including
     * null.
     */
    private List<AlmInfo> almInfoList = new ArrayList<>();
    private List<WorkData> workDatas = new ArrayList<>();
    private List<DayData> dayDataList = new ArrayList<>();
    /**
     * The map has no getter and is only written through setMap.
     */
    private Map<String, MonthCountResult> map;
    private boolean select;

    public String getTargetId() { return targetId; }

    public void setTargetId(String targetId) { this.targetId = targetId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTermId() { return termId; }

    public void setTermId(String termId) { this.termId = termId; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getMemo() { return memo; }

    public void setMemo(String memo) { this.memo = memo; }

    public String getSim() { return sim; }

    public void setSim(String sim) { this.sim = sim; }

    public String getModeCode() { return modeCode; }

    public void setTargetName(String targetName) { this.targetName = targetName; }

    public Track getTrack() { return track; }

    public void setTrack(Track track) { this.track = track; }

    public List<AlmInfo> getAlmInfoList() { return almInfoList; }

    public void setAlmInfoList(List<AlmInfo> almInfoList) { this.almInfoList = almInfoList; }

    public List<WorkData> getWorkDatas() { return workDatas; }

    public List<DayData> getDayDataList() { return dayDataList; }

    public void setMap(Map<String, MonthCountResult> map) { this.map = map; }

    public boolean isSelect() { return select; }

    public void setSelect(boolean select) { this.select = select; }

    /**
     * super.clone copies fields shallowly. The clone shares the same Track, lists and map, so
     * adding to a list of the copy also adds to the original target's list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
