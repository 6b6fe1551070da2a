/*
 * Request body that Gson serializes to query one summary's detail rows: the summary id, an
 * ordering, a consume type filter and start/limit values.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 汇总详情查询请求
 *
 */
public class AnalyzeQueryRequest extends BaseRequest {

    @SerializedName("reimAnalyzeId")
    public Long reimAnalyzeId;

    @SerializedName("orderBy")
    public String orderBy;

    @SerializedName("consumeType")
    public String consumeType;

    @SerializedName("start")
    public Integer start;

    @SerializedName("limit")
    public Integer limit;
}
