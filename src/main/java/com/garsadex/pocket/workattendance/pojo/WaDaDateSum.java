package com.garsadex.pocket.workattendance.pojo;

import java.util.List;

/**
 * 考勤分析里一天的统计 (由 PB_WaDaDateSum 转来, 见 DateSumResult): 各类人数与涉及的部门.
 */
public class WaDaDateSum {
    /** 日期 yyyyMMdd, 也是分页的游标 */
    public long serverId;
    /** 上下班类型: 0 上班, 1 下班 */
    public int waSignType;
    /** 额外签到类型: 0 休息日加班, 1 加班, -1 没有 */
    public int itemType = -1;
    public List<Long> groupIds;
    public int onTimeNumber;
    public int noWorkNumber;
    public int extraWorkNumber;
    public int leaveEarlyNumber;
    public int lateNumber;
    public int outRangeNumber;
    /** 上班未签到 */
    public int noSignNumber;
    /** 下班未签到 */
    public int noOutNumber;
    /** 不在考勤规定范围 (未绑定设备) */
    public int noBoundNumber;
    /** 开了设备绑定时为 1 */
    public int noBoundFlag;
}
