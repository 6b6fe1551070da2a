package com.garsadex.pocket.search.module;

/**
 * 搜索模块类型
 */
public enum SearchType{

    /**
     * The numbers in the trailing comments are labels only; the code uses ordinal(), which starts
     * at 0, so do not reorder constants if ordinals are stored or sent.
     */
    ROSTER,//1 联系人
    IM,//2 即时消息
    NOTIFY,//3 通知
    WORKFLOW,//4 工作圈的子模块-审批
    CUSTOMER,//5 客户
    TASK,//6 工作圈的子模块-任务
    CLOUD,//7 云盘
    SCHEDULE,//8 日程
    WORK_REPORT,//9 工作圈的子模块-工作计划
    LEGWORK,//10 跑腿
    EXPENSE,//11 报销
    SALES_OPP,//12 销售机会
    CONTRACT,//13 合同
    PRODUCT,//14 产品
    ORDER_CUSTOMER, //15 按客户搜索 创建订单时
    WORKTRACK_STAFF, //工作轨迹搜索人员
    //@功能
    AT_MEMBER,
}
