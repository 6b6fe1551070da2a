/*
 * Keeps one process-wide retry slot for automatic sign-in, with both methods synchronized on the
 * shared instance. saveRequest replaces the stored request and resets the counter, and each
 * getRetryRequest call uses up one retry.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.workattendance.net.SignInRequest;

/**
 * 自动签到最近一次的请求: 签到失败时重试用. 每个请求最多重试 MAX_RETRY 次 (含重新认证后的重试),
 * 之后 getRetryRequest 返回 null, 直到存入新的请求.
 */
public class AttendanceSignInManager {

    private static final int MAX_RETRY = 3;

    private static final AttendanceSignInManager INSTANCE = new AttendanceSignInManager();

    private SignInRequest request;
    private int retries;

    public static AttendanceSignInManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveRequest(SignInRequest request) {
        this.request = request;
        this.retries = 0;
    }

    /** 重试签到 (直接重试或重新认证后重试) */
    public synchronized SignInRequest getRetryRequest() {
        if (request == null || retries >= MAX_RETRY) {
            return null;
        }
        // The counter rises only when a request is handed out, so with MAX_RETRY at 3, calls one
        // to three return the request and the fourth returns null.
        retries++;
        return request;
    }
}
