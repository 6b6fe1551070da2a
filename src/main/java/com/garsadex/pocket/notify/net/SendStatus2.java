/*
 * Immutable pair of counts: local notifications still sending and local notifications that failed
 * to send, both read from the store by FavoriteManager.querySendStatus.
 */
package com.garsadex.pocket.notify.net;

/**
 * 本地公告的发送情况：正在发送和发送失败的条数
 */
public class SendStatus2 {
    private final int sendingCount;
    private final int failureCount;

    public SendStatus2(int sendingCount, int failureCount) {
        this.sendingCount = sendingCount;
        this.failureCount = failureCount;
    }

    public int getSendingCount() {
        return sendingCount;
    }

    public int getFailureCount() {
        return failureCount;
    }
}
