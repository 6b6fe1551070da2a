package com.garsadex.pocket.appservice;

/**
 * 通知里 PendingIntent 的请求码: 各自递增, 使每条通知的 PendingIntent 互不覆盖.
 */
public class NotificationIds {
    /** 推送通知点击 */
    public static int requestCode = 0;
    /** 自动签到通知 */
    public static int pendingRequestCode = 1000;
}
