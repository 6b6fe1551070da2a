/*
 * Holds the ids used to name a reply for deletion: its server and local ids, the record it belongs
 * to, and any parent reply.
 */
package com.garsadex.pocket.reply.vo;

import java.io.Serializable;

/**
 * 删除回复用到的参数Item
 *
 */
public class ReplyDeleteItem implements Serializable {

    /**
     * 子模块的数据的serverId
     */
    public long subSid;

    /**
     * 回复的serverId
     */
    public long replySid;

    /**
     * 回复的本地id
     */
    public int replyId;

    /**
     * 回复所属内容的serverId（子模块的数据），subSid 未设置时用它
     */
    public long notificationId;

    /**
     * 被回复的上一级回复的serverId，没有时为0
     */
    public long parentId;

    public ReplyDeleteItem(long subSid, long replySid) {
        this.subSid = subSid;
        this.replySid = replySid;
    }

    public ReplyDeleteItem() {

    }

    /**
     * Prints only subSid, replySid and replyId; notificationId and parentId are left out.
     */
    @Override
    public String toString() {
        return "ReplyDeleteItem{" +
                "subSid=" + subSid +
                ", replySid=" + replySid +
                ", replyId=" + replyId +
                '}';
    }
}
