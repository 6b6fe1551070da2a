/*
 * Pairs a reply id with its associated count, both set by the constructor.
 */
package com.garsadex.pocket.reply.data;

/**
 * 回复id 和 对应的条数
 *
 */
public class ReplyPosition {
    public long replyId;
    public int count;

    public ReplyPosition(long replyId, int count) {
        this.replyId = replyId;
        this.count = count;
    }
}
