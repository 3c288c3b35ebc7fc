/*
 * Holds one user message, both as parsed from a reply and as a row of the local xUtils table named
 * by @Table. Each @Column field maps to a column of the same name, and the three unannotated
 * fields exist only in memory. Setters exist only for the read flag, the phone and the client-side
 * fields, so other values come from parsing or from the table.
 */
package com.alvenix.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A message of the user, also kept in the local table; adress, fenceName and open are not stored.
 */
@Table(name = "InfoMationData")
public class InfoMationData implements Serializable {
    /**
     * isId makes msgId the primary key of the table, so each stored message needs a distinct
     * msgId.
     */
    @Column(name = "msgId", isId = true)
    private String msgId;
    @Column(name = "type")
    private String type;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "createTime")
    private long createTime;
    @Column(name = "sender")
    private String sender;
    @Column(name = "receiver")
    private String receiver;
    /**
     * setReaded only changes the field in memory. The stored row keeps its old value until the
     * object is written to the table again.
     */
    @Column(name = "readed")
    private boolean readed;
    @Column(name = "phone")
    private String phone;
    @Column(name = "expandContent")
    private String expandContent;
    /**
     * These three hold their defaults (null, null, false) whenever a message is read back from the
     * table, so callers must fill them again after loading.
     */
    private String adress;
    private String fenceName;
    private boolean open;

    public String getMsgId() { return msgId; }

    public String getType() { return type; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public long getCreateTime() { return createTime; }

    public String getSender() { return sender; }

    public String getReceiver() { return receiver; }

    public boolean isReaded() { return readed; }

    public void setReaded(boolean readed) { this.readed = readed; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getExpandContent() { return expandContent; }

    public String getAdress() { return adress; }

    public void setAdress(String adress) { this.adress = adress; }

    public String getFenceName() { return fenceName; }

    public void setFenceName(String fenceName) { this.fenceName = fenceName; }

    public boolean isOpen() { return open; }

    public void setOpen(boolean open) { this.open = open; }
}
