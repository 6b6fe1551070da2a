package com.garsadex.pocket.IM.vo;

/**
 * 待处理事件各类的数量，由UnTreatEventLoader从本地缓存汇总，消息首页的待处理头显示。
 */
public class UnTreatCounts {

    /**
     * 一次打卡(考勤)草稿数
     */
    public int onetimesDraftCount;
    /**
     * 外勤草稿数
     */
    public int twoDraftCount;
    public int attendanceSignatureCount;
    public int attendanceLateCount;
    public int planWorkSignatureCount;
    public int planWorkLateCount;
    public int taskCount;
    public int workflowCount;
    public int expenseCount;
    public int notifyCount;
    /**
     * 最近一条待处理事件的时间，排序用
     */
    public long priorityTime;
    /**
     * 是否显示红点
     */
    public boolean redPointVisible;
}
