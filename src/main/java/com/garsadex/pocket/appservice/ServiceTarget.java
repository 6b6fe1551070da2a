package com.garsadex.pocket.appservice;

/**
 * Selects the background job that the controller and wake-up helper act on.
 */
public enum ServiceTarget {
    // 自动签到
    AUTO_SIGN_IN,

    //排班自动签到
    AUTO_PLAN_WORK,

    // 上报位置
    WT_UPLOAD,

    // 锁屏推送
    LOCK_PUSH,
    // 下载
    DOWNLOAD,
    // 维护任务
    MAINTAIN,
    // 后台常驻服务
    REAL_LOOP
}
