/*
 * Holds a shared log tag for the chat sync code; the class cannot be instantiated.
 */
package com.garsadex.pocket.IM.activity;

/**
 * 聊天相关日志的标签
 */
public final class ImLogTags {

    /**
     * 消息同步
     */
    public static final String TAG = "im_sync";

    private ImLogTags() {
    }
}
