/*
 * Identifies a reply by user id, sub id and timestamp, all set by the constructor.
 */
package com.garsadex.pocket.reply.data;

/**
 * 回复的唯一标识
 *
 */
public class ReplyKey {

    public long userId;

    public long subId;

    public long timestamp;

    public ReplyKey(long userId, long subId, long timestamp) {
        this.userId = userId;
        this.subId = subId;
        this.timestamp = timestamp;
    }
}
