/*
 * Wraps msgList, the InfoMationData messages of a query reply.
 */
package com.alvenix.dto;

import java.util.List;

public class QryInfoMationResult {
    private List<InfoMationData> msgList;

    public List<InfoMationData> getMsgList() { return msgList; }
}
