/*
 * Gson model for this month's CRM counts, read from JSON keys that differ from the field names.
 * Every field starts at -1, so a key missing from the response leaves -1 in place, which is
 * distinct from a real zero.
 */
package com.garsadex.pocket.crm_analysis.vo;

import com.google.gson.annotations.SerializedName;

/**
 * crm本月统计数据
 */
public class CrmAnalysisMonthCountVo {

    @SerializedName("newlyCusCountOfMonth")
    public long newlyCusCount = -1;//本月新增客户

    @SerializedName("fpCusCountOfMonth")
    public long fpCusCount = -1;//本月跟进客户

    @SerializedName("newlySaleOppsOfMonth")
    public long newlySaleOpps = -1;//新增销售机会

    @SerializedName("winSaleOppsOfMonth")
    public long winSaleOpps = -1;//赢单销售机会

    @SerializedName("newlyOrderCountOfMonth")
    public long newlyOrderCount = -1;//新增订单

    @SerializedName("newlyBpOfMonth")
    public long newlyBp = -1;//新增回款

    @SerializedName("dpSalesCountOfMonth")
    public long dpSalesCount = -1;//产品销售额

    @SerializedName("dpSalesCountOfMonthNew")
    public double dpSalesCountNew = -1;//产品销售额
}
