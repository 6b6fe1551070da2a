/*
 * Request that submits a reimbursement for approval: process instance and definition ids, approver
 * ids, a cashier id and the form contents nested as an object under "data".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提交审批请求
 *
 */
public class ReimburseApproveRequest extends  BaseRequest {

    /**
     * 报销单数据
     */
    public static class ReimburseData{

        @SerializedName("reimTitle")
        public String reimTitle;

        /**
         * A list of Long ids sent under the key "reimBurses".
         */
        @SerializedName("reimBurses")
        public List<Long> reimBurses;

        @SerializedName("totalAmount")
        public Double totalAmount;

        @SerializedName("assistance")
        public Double assistance;

        @SerializedName("remark")
        public String remark;
    }

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("processDefineId")
    public Long processDefineId;

    /**
     * An Integer here, while TaskOpinionRequest sends its isModify key as a String, so the two
     * JSON values differ in type.
     */
    @SerializedName("isModify")
    public Integer isModify;

    @SerializedName("approves")
    public List<Long> approves;

    @SerializedName("data")
    public ReimburseData data;

    @SerializedName("cashier")
    public Long cashier;
}
