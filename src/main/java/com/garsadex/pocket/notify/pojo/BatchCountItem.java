/*
 * Plain holder pairing a notice id with its read and unread counts.
 */
package com.garsadex.pocket.notify.pojo;

public class BatchCountItem {
    public long noticeId;
    public int readCount;
    public int unreadCount;
}
