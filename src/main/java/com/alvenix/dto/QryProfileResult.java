/*
 * Wraps itemList, the ProfileItem entries of a profile query reply.
 */
package com.alvenix.dto;

import java.util.List;

public class QryProfileResult {
    private List<ProfileItem> itemList;

    public List<ProfileItem> getItemList() { return itemList; }
}
