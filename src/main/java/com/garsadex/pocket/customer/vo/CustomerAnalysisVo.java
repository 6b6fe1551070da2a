package com.garsadex.pocket.customer.vo;

/**
 * 客户分析统计结果
 *
 */
public class CustomerAnalysisVo {

    /**
     * Counts are only meaningful together with dateRange, which holds the start and end of the
     * period.
     */
    public long time;

    // 客户总数
    public int countCustomers;
    // 区间新增客户总数
    public int countNew;
    // 区间跟进客户总数
    public int countFollowed;
    // 区间拜访客户总数
    public int countVisit;
    // 区间成交客户总数
    public int countClosing;
    // 区间下单客户总数
    public int countOrder;

    // 起始结束时间 等
    public CustomerAnalysisTurnoverVo dateRange;
}
