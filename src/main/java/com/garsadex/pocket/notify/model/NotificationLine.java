/*
 * Builds the sortable display model of a notice from a Notification and defines the order of
 * notice lists. NotificationLineFactory maps each Notification field onto the constructor, which
 * also looks up the creator contact and derives plain text from the raw rich content.
 * fromNotifications then sorts the mapped lines with compareTo, which delegates to compareOrder.
 * Ordering checks send status first when both lines are status-aware, then category, then
 * scheduled time, then creation date, each taken in descending order. Equality rests on
 * notificationId alone.
 */
package com.garsadex.pocket.notify.model;

import android.text.TextUtils;

import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 公告Line item的数据
 */
public class NotificationLine extends NotificationBase implements Comparable {
    private static final String TAG = NotificationLine.class.getSimpleName();
    /**
     * 公告id
     */
    private long notificationId;
    /**
     * 公告类型
     */
    private long categoryId;
    /**
     * 是否已阅读
     */
    private boolean flagged;
    /**
     * 是否有接受者
     */
    private boolean hasReceivers;
    /**
     * 内容
     */
    private String content;

    /**
     * Rich-text source of the notice; plainText is derived from it once in the constructor, and
     * neither field has a setter, so the two stay consistent.
     */
    private String rawContent;

    private String plainText;

    private long sequence;
    private long version;

    private boolean hidden;

    private SendStatus sendStatus;

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    //公告发送人id
    private long creatorId;

    private Contact creator;

    /**
     * Null when the notice has no schedule; the factory sets it only when scheduledCount is above
     * 1.
     */
    private Date scheduledTime;

    /**
     * When both compared lines have this set, send status decides their order before category or
     * time is looked at.
     */
    private boolean statusAware;

    public NotificationLine(long id, long categoryId, Date date, long creatorId, boolean flagged, boolean hasReceivers, String content, String rawContent,
                            long sequence, long version, boolean hidden, SendStatus sendStatus, long notificationId, Date scheduledTime, boolean statusAware) {
        super(id, date);
        this.categoryId = categoryId;

        try {
            // The contact is queried during construction; if the query throws, creator stays null
            // but creatorId is still stored, so callers of getCreator must handle null.
            creator = new ContactDaoImpl().getContact(creatorId);
            this.creatorId = creatorId;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.creatorId = creatorId;
        }

        this.flagged = flagged;
        this.hasReceivers = hasReceivers;
        this.content = content;
        this.rawContent = rawContent;
        // Computed once here; later changes elsewhere are not reflected in plainText.
        this.plainText = RichTextCodec.toPlainText(rawContent);

        this.sequence = sequence;
        this.version = version;
        this.hidden = hidden;

        this.sendStatus = sendStatus;

        this.notificationId = notificationId;
        this.scheduledTime = scheduledTime;
        this.statusAware = statusAware;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getContent() {
        return content;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Contact getCreator() {
        return creator;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    /**
     * 定时发送的时间(毫秒)，没有定时为0
     */
    public long getScheduledTimeMillis() {
        return scheduledTime == null ? 0 : scheduledTime.getTime();
    }

    public boolean isStatusAware() {
        return statusAware;
    }

    public String getPlainText() {
        return plainText;
    }

    @Override
    public boolean equals(Object o) {
        // Only notificationId is compared; serverId, category and content are ignored, so two
        // lines with the same notificationId are equal.
        if (o instanceof NotificationLine) {
            NotificationLine fo = (NotificationLine) o;
            if (notificationId == fo.getNotificationId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "NotificationLineVo [ serverId=" + getServerId() + "]";
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a NotificationLine; any other type throws ClassCastException.
        return compareOrder((NotificationLine) another);
    }

    public int compareOrder(NotificationLine other) {
        // The same instance compares equal without running the checks below.
        if (this == other) {
            return 0;
        }
        int outValue = 0;
        // FAILURE sorts first, then SENDING ahead of SUCCESS. For example, a FAILURE line against
        // a SUCCESS line returns -1. Any other pair, such as both SUCCESS or a null status, falls
        // through to category.
        if (statusAware && other.statusAware) {
            if (getSendStatus() == SendStatus.FAILURE && other.getSendStatus() != SendStatus.FAILURE) {
                return -1;
            } else if (getSendStatus() != SendStatus.FAILURE && other.getSendStatus() == SendStatus.FAILURE) {
                return 1;
            } else if (getSendStatus() == SendStatus.SENDING && other.getSendStatus() == SendStatus.SUCCESS) {
                return -1;
            } else if (getSendStatus() == SendStatus.SUCCESS && other.getSendStatus() == SendStatus.SENDING) {
                return 1;
            }
        }

        // A larger categoryId sorts first: 5 against 3 gives -1.
        if (getCategoryId() > other.getCategoryId()) {
            outValue = -1;
        } else if (getCategoryId() < other.getCategoryId()) {
            outValue = 1;
        } else {
            // Within one category, scheduled lines come before unscheduled ones.
            if (getScheduledTime() != null && other.getScheduledTime() == null) {
                outValue = -1;
            } else if (getScheduledTime() == null && other.getScheduledTime() != null) {
                outValue = 1;
            } else {
                // A later scheduled time sorts first: 2000 ms against 1000 ms returns -1. Equal
                // times fall through to the creation date.
                if (getScheduledTime() != null && other.getScheduledTime() != null) {
                    if (getScheduledTime().getTime() > other.getScheduledTime().getTime()) {
                        return -1;
                    } else if (getScheduledTime().getTime() < other.getScheduledTime().getTime()) {
                        return 1;
                    }
                }

                // The newest creation date sorts first, and equal dates give 0. Both dates must be
                // non-null at this point.
                if (getDate().getTime() > other.getDate().getTime()) {
                    outValue = -1;
                } else if (getDate().getTime() < other.getDate().getTime()) {
                    outValue = 1;
                }
            }
        }
        return outValue;
    }

    public static class NotificationLineFactory {

        public static NotificationLine fromNotification(Notification notification) {
            // The single-argument overload always treats the line as status-aware.
            return fromNotification(notification, true);
        }

        public static NotificationLine fromNotification(Notification notification, boolean statusAware) {
            // A null notification gives null, not an empty line.
            if (notification == null) {
                return null;
            }
            boolean hasReceivers = false;
            // Only user receivers are counted, so a notice with only group receivers gets
            // hasReceivers false.
            if (notification.getUserReceivers() != null && notification.getUserReceivers().size() > 0) {
                hasReceivers = true;
            }

            // -1 marks a creator that is missing or unparsable: createdBy "42" gives 42, while ""
            // or "abc" gives -1. The constructor still runs its contact query with that value.
            long creatorId = -1;
            try {
                if (!TextUtils.isEmpty(notification.getCreatedBy())) {
                    creatorId = Long.parseLong(notification.getCreatedBy());
                }
            } catch (Exception e) {
                e.printStackTrace();
                creatorId = -1;
            }

            // The title becomes content, serverId becomes the base id and getId becomes
            // notificationId. A scheduled date is kept only when scheduledCount exceeds 1;
            // otherwise it is null, which places the line in the unscheduled group when sorting.
            return new NotificationLine(notification.getServerId(), notification.getCategoryId(), new Date(
                    notification.getCreatedTime()), creatorId, notification.isFlagged(), hasReceivers,
                    notification.getTitle(), notification.getRawContent(), notification.getSequence(),
                    notification.getVersion(), notification.isHidden(), notification.getSendStatus(),
                    notification.getId(), notification.getScheduledCount() > 1 ? new Date(notification.getScheduledTime()) : null,
                    statusAware);
        }

        public static List<NotificationLine> fromNotifications(List<Notification> notifications, boolean statusAware) {
            if (notifications == null) {
                return null;
            }
            List<NotificationLine> nl = new ArrayList<NotificationLine>();
            for (Notification ls : notifications) {
                nl.add(fromNotification(ls, statusAware));
            }
            // Sorted with compareOrder, so the list comes back in display order.
            Collections.sort(nl);
            return nl;
        }

        /**
         * Same as the overload above, but every line is status-aware.
         */
        public static List<NotificationLine> fromNotifications(List<Notification> notifications) {
            if (notifications == null) {
                return null;
            }
            List<NotificationLine> nl = new ArrayList<NotificationLine>();
            for (Notification ls : notifications) {
                nl.add(fromNotification(ls));
            }
            Collections.sort(nl);
            return nl;
        }

    }

}
