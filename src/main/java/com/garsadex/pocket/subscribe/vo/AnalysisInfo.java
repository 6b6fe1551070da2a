/*
 * Plain holder for one period's analysis figures and their trends. The counts are public long
 * fields, zero until set, and each trend list starts empty rather than null.
 */
package com.garsadex.pocket.subscribe.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分析(日、周、月)的统计和最近 7 期的趋势; 金额以分为单位.
 */
public class AnalysisInfo {
    public long newlyCus;
    public long newlyCusComrecord;
    public long newlySales;
    public long newlySalesComrecord;
    public long newlyOrder;
    public long newlyOrderPrice;
    public long newlyBp;
    public long newlyBpPrice;
    /** 本期活跃客户数和客户总数(周、月) */
    public long activeCus;
    public long totalCus;

    /**
     * Each trend list is created empty, so readers can iterate it before anything has been added.
     */
    public List<Long> newlyCusTrend = new ArrayList<Long>();
    public List<Long> newlyCusComrecordTrend = new ArrayList<Long>();
    public List<Long> newlySalesTrend = new ArrayList<Long>();
    public List<Long> newlySalesComrecordTrend = new ArrayList<Long>();
    public List<Long> newlyOrderTrend = new ArrayList<Long>();
    public List<Long> newlyOrderPriceTrend = new ArrayList<Long>();
    public List<Long> newlyBpTrend = new ArrayList<Long>();
    public List<Long> newlyBpPriceTrend = new ArrayList<Long>();
}
