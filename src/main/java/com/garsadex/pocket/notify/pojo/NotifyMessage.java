package com.garsadex.pocket.notify.pojo;

import java.io.Serializable;

/**
 * A notification send kept for a retry: the local notification id and the encoded PB_Notification.
 */
public class NotifyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public long localId;
    public byte[] notification;

    public NotifyMessage() {
    }

    public NotifyMessage(long localId, byte[] notification) {
        this.localId = localId;
        this.notification = notification;
    }
}
