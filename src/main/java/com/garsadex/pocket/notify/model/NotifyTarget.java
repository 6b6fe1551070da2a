/*
 * Describes a push target for a notice. fromNotificationLine builds one of type NOTIFY whose id is
 * the line's server id and whose name is the line's content, which the line factory fills from the
 * notification title. Plain getters and setters cover the rest.
 */
package com.garsadex.pocket.notify.model;

import com.garsadex.pocket.notify.pojo.NotifyType;

/**
 * 公告的推送接收方对象
 */
public class NotifyTarget {
    private NotifyType type;
    private String name;
    private long id;

    public static NotifyTarget fromNotificationLine(NotificationLine noticeLine) {
        NotifyTarget t = new NotifyTarget();
        t.setType(NotifyType.NOTIFY);
        // Uses serverId, not notificationId, of the line.
        t.setId(noticeLine.getServerId());
        //标题就用公告内容
        t.setName(noticeLine.getContent());
        return t;
    }

    public NotifyType getType() {
        return type;
    }

    public void setType(NotifyType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String title) {
        this.name = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
