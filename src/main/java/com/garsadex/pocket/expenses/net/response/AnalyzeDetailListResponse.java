/*
 * Response with a list of summary detail rows, each an id, pid, date and amount.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取某一汇总详情分页响应
 *
 */
public class AnalyzeDetailListResponse extends BaseResponse2 {

    public static class AnalyzeDetail{
        @SerializedName("id")
        public Long detailId;

        @SerializedName("pid")
        public Long pid;

        @SerializedName("date")
        public Long date;

        @SerializedName("amount")
        public Double amount;
    }

    /**
     * Read from the key "analyzeDeatilList" exactly as written; Gson matches it character for
     * character, so the list stays null if the key differs.
     */
    @SerializedName("analyzeDeatilList")
    public List<AnalyzeDetail> analyzeDetails;

}
