/*
 * Comment and like counts for one sub-module record; its constructor takes the comment count
 * before the like count.
 */
package com.garsadex.pocket.reply.data;

/**
 * 一条子模块记录的评论数和点赞数
 */
public class SubReplyCount {

    /** 子模块记录的serverId */
    public long subSid;

    /** 评论数 */
    public int txtCount;

    /** 点赞数 */
    public int likeCount;

    public SubReplyCount() {
    }

    public SubReplyCount(long subSid, int txtCount, int likeCount) {
        this.subSid = subSid;
        this.txtCount = txtCount;
        this.likeCount = likeCount;
    }
}
