package com.garsadex.pocket.comment.model;

import java.io.Serializable;

/**
 * 一条评论或阅读记录的对象信息。Serializable because a failed send is queued for retry as
 * serialized bytes (see AsyncRequestCallback).
 */
public class CommentData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 对象类型；the comment callers set type, the read-count callers set target */
    public CommentTarget type;
    public CommentTarget target;

    /** 对象 id */
    public long targetId;
    public long serverId;

    /** 评论 id */
    public long commentId;

    /** 对象创建人 */
    public long creatorId;
    public long creatorServerId;
}
