/*
 * Holds a group of targets: the id, name and target id list from the server, plus Target objects
 * and follow, select and delete flags used on the client. targetIdList has no setter, so it comes
 * only from parsing. Callers set the other values.
 */
package com.alvenix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A target group; targets (index 0 is a placeholder) and the flags are client-side.
 */
public class Group implements Serializable {
    private String id;
    private String name;
    private List<String> targetIdList;
    /**
     * Starts empty. setTargets replaces the list object itself rather than its content, so a list
     * fetched earlier through getTargets no longer reflects the group after a replace.
     */
    private List<Target> targets = new ArrayList<>();
    private boolean follow;
    private boolean select;
    private boolean delete;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public List<String> getTargetIdList() { return targetIdList; }

    public List<Target> getTargets() { return targets; }

    public void setTargets(List<Target> targets) { this.targets = targets; }

    public boolean isFollow() { return follow; }

    public void setFollow(boolean follow) { this.follow = follow; }

    public boolean isSelect() { return select; }

    public void setSelect(boolean select) { this.select = select; }

    public boolean isDelete() { return delete; }

    public void setDelete(boolean delete) { this.delete = delete; }
}
