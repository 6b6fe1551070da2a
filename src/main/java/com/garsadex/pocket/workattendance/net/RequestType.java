package com.garsadex.pocket.workattendance.net;

/**
 * 考勤同步请求要拉的部分 (对应 PB_WaSyncCtrl 的开关).
 */
public enum RequestType {
    /** 打卡记录, 连同自动签到、加班与开关 */
    SYNC_SIGN,
    /** 可查看的考勤规则 */
    SYNC_LOOK,
    /** 自己建立 (管理) 的考勤规则 */
    SYNC_MANAGER
}
