package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.reply.callback2.ReplyDispatcher;

/**
 * 回复数回调的类型
 */
public class ReplyCallbacks {

    /** 读取记录的serverId，写回其评论数和点赞数 */
    public interface ReplyCallback<T> extends ReplyDispatcher.CommentCallback<T> {
    }
}
