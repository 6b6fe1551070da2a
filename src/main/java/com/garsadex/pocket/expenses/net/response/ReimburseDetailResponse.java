/*
 * Response with a definition id, version, approver ids and cashier id; hasReim is an Integer, and
 * the cashier flag comes from the capitalized key "IsCashier", as in CashierResponse.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 报销单更新版本号返回
 *
 */
public class ReimburseDetailResponse extends BaseResponse2 {

    @SerializedName("reimDefineId")
    public Long reimDefineId;

    @SerializedName("version")
    public Integer version;

    @SerializedName("hasReim")
    public Integer hasReim;

    @SerializedName("approve")
    public List<Long> approveList;

    @SerializedName("IsCashier")
    public Boolean isCashier;

    @SerializedName("cashier")
    public Long cashier;

}
