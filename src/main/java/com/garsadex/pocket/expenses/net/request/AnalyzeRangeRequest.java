package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 汇总时间请求报文模板
 *
 */
public class AnalyzeRangeRequest extends BaseRequest {

    //报销类型
    @SerializedName("analyzePid")
    public Long analyzePid;

    //时间范围起点
    @SerializedName("startTime")
    public Long startTime;

    //时间范围终点
    @SerializedName("endTime")
    public Long endTime;

    //汇总名称
    @SerializedName("type")
    public String type;

}
