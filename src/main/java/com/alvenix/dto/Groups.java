/*
 * Wraps groupList, one Group per target group in a reply.
 */
package com.alvenix.dto;

import java.util.List;

public class Groups {
    private List<Group> groupList;

    public List<Group> getGroupList() { return groupList; }
}
