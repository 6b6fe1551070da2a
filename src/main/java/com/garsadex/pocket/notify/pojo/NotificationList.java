/*
 * Plain holder pairing a list of notifications with a list of long ids.
 */
package com.garsadex.pocket.notify.pojo;

import java.util.List;

public class NotificationList {
    public List<Notification> notifications;
    public List<Long> ids;
}
