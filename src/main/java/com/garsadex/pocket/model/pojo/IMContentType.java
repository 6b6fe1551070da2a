package com.garsadex.pocket.model.pojo;

// 消息内容类别
public enum IMContentType {

    // 文字消息
    TXT,
    // 图文消息
    PICTURE,
    // 语音消息
    VOICE,
    // 视频消息
    VIDEO,
    // 地理位置
    LOCATION,
    // 系统信息
    SYSTEM,
    // bb消息
    CT_BB,
    // 用户信息
    CT_USER,
    // 用户签到
    CT_USER_SIGN,//"usersign",
    // 用户名片
    CT_USER_CARD,//"usercard",
    // 用户创建连接
    CT_USER_LINK,//"userlink",
    // 用户通知
    CT_USER_NOTICE,//"usernotice"
    // 文件
    FILE,
    //电话
    PHONE,//"phone"
    //群聊类型
    GROUP,//"group",
    // 工作定位
    CT_WORKATTENDANCE, // "workattendance"
    // 便签
    NOTE,
    // 通知已读未读
    NOTIFY_REPLY,
    // 流程信息
    PROCESS,
    //通过拍照录入
    PHOTOINPUT,
    //自定义的提示消息
    TIPS,
    // 未知消息
    UNKNOW,

    // 添加的类型，不一定准确，以服务器String格式为准
    CUSTOMER,// "客户"
    /**
     * The trailing comments give the meaning of each server type; the server strings decide the
     * real meaning.
     */
    LEGWRK,// "销售机会"
    GUIDELIST,// "商机指南行"
    CUSFOLLOW,// "客户跟进快速行"
    WRKREPORT,// "报告/公告"
    COMMON_REPLY,
    TASK,
    STATISTICS,// 日报统计
    SALES_ADD,// 日报点赞跟进
    SALES_REMIND,// 日提醒
    CLOUD_DISK,// 云盘
    SCHEDULE,// 日程
    COM_RECORD,// 拜访记录

    /**
     * Constant names reach parcels and other enums through name(), so renaming one breaks reading
     * of stored data.
     */
    CA,
    RECEIPT,
}
