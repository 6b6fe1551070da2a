/*
 * A like or unlike of one note in one group, in a form that can be serialized so it can be stored
 * and sent again later.
 */
package com.garsadex.pocket.notepad.model;

import java.io.Serializable;

/**
 * 便签点赞请求；发送失败时序列化后存入失败队列等待重试。
 */
public class NoteLikeRequest implements Serializable {

    /**
     * A fixed serial id keeps stored requests readable as long as the three fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public long noteId;

    public long groupId;

    /** true: 点赞，false: 取消点赞 */
    public boolean liked;

    public NoteLikeRequest(long noteId, long groupId, boolean liked) {
        this.noteId = noteId;
        this.groupId = groupId;
        this.liked = liked;
    }
}
