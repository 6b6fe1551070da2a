/*
 * Holds the server id and the date shared by notice items; the id can be replaced later, but the
 * date is fixed at construction.
 */
package com.garsadex.pocket.notify.model;

import java.util.Date;

/**
 * 公告基类
 */
public class NotificationBase {
    private long serverId;
    private Date date;

    public NotificationBase(long serverId, Date date) {
        this.serverId = serverId;
        this.date = date;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public Date getDate() {
        return date;
    }
}
