/*
 * Response with three counters, submit, approve and pay, each a value/version pair; the keys match
 * LocalVersionRequest.LocalCounts.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 报销单数量返回
 *
 */
public class CountsResponse extends BaseResponse2 {

    /**
     * Non-static inner class with primitive ints, so a missing value or version reads as 0.
     */
    public class CountItem{
        @SerializedName("value")
        public int value;

        @SerializedName("version")
        public int version;
    }

    @SerializedName("submitCount")
    public CountItem submitCount;

    @SerializedName("approveCount")
    public CountItem approveCount;

    @SerializedName("payCount")
    public CountItem payCount;



}
