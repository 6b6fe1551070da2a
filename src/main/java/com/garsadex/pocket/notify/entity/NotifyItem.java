package com.garsadex.pocket.notify.entity;

import com.garsadex.pocket.notify.pojo.Notification;

/**
 * A notification as listed in the message tab: its id, title and the time it was published.
 */
public class NotifyItem {

    private final long serverId;
    private final String title;
    private final long createdTime;

    public NotifyItem(long serverId, String title, long createdTime) {
        this.serverId = serverId;
        this.title = title;
        this.createdTime = createdTime;
    }

    public static NotifyItem from(Notification notification) {
        return new NotifyItem(notification.getServerId(), notification.getTitle(), notification.getPublishTime());
    }

    public long getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
