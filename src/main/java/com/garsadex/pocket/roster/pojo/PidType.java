package com.garsadex.pocket.roster.pojo;

/**
 * 客户对象pid类型
 */
public enum PidType {

    /** 个人私有 */
    PERSONAL,
    /** 公有 1 */
    PUBLIC,
    /** 管理员 */
    ADMIN,
    /** 订阅 */
    SUBSCRIPTION,
    /** 报告 */
    REPORT;

}
