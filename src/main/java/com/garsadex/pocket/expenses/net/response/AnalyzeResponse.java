/*
 * Response for a summary: its id, total amount and assistance, and a list of amounts per consume
 * type.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 汇总时间响应
 *
 */
public class AnalyzeResponse extends BaseResponse2 {

    /**
     * A non-static inner class, so code outside Gson can only create one through an enclosing
     * AnalyzeResponse instance.
     */
    public class AnalyzeItem{

        @SerializedName("consumeType")
        public String consumeType;

        @SerializedName("amount")
        public Double amount;
    }

    @SerializedName("reimAnalyzeId")
    public Long reimAnalyzeId;

    @SerializedName("totalAmount")
    public Double totalAmount;

    @SerializedName("totalAssistance")
    public Double totalAssistance;

    @SerializedName("analyzeList")
    public List<AnalyzeItem> analyzeList;

}
