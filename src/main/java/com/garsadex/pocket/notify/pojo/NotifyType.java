package com.garsadex.pocket.notify.pojo;

/**
 * 通知目标的类型
 */
public enum NotifyType {
    /**
     * 公告
     */
    NOTIFY
}
