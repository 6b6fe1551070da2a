/*
 * Compact list response for approval rows: each item has a process instance id, title, submit
 * time, starter id and total amount.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 审批UI列表简洁返回
 *
 */
public class ProcessListResponse extends BaseResponse2 {

    public static class ProcessListItem{
        @SerializedName("processInstId")
        public String processInstId;

        @SerializedName("reimTitle")
        public String reimTitle;

        /**
         * Primitive long and double fields, so a missing key reads as 0 rather than null.
         */
        @SerializedName("submitTime")
        public long submitTime;

        @SerializedName("startUserId")
        public long startUserId;

        @SerializedName("totalAmount")
        public double totalAmount;
    }

    @SerializedName("data")
    public List<ProcessListItem> data;

}
