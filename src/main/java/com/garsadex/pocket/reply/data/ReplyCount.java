/*
 * Like and reply counts returned for one record; the three-argument constructor puts the same
 * subId in id and targetId and takes likes before replies.
 */
package com.garsadex.pocket.reply.data;

/**
 * 服务器返回的某条记录的回复数和点赞数
 */
public class ReplyCount {

    /** 被回复记录的serverId */
    public long id;

    /** 同 id，按目标记录匹配时使用 */
    public long targetId;

    /** 回复条数 */
    public int count;

    /** 点赞数 */
    public int likeCount;

    public ReplyCount() {
    }

    public ReplyCount(long subId, int likeCount, int replyCount) {
        this.id = subId;
        this.targetId = subId;
        this.likeCount = likeCount;
        this.count = replyCount;
    }

    @Override
    public String toString() {
        return "ReplyCount{id=" + id + ", count=" + count + ", likeCount=" + likeCount + "}";
    }
}
