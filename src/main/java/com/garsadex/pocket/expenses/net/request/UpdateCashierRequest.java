/*
 * Same shape as ModifyCashierRequest, but the cashier id goes under the key "updateCahier", so the
 * two produce different JSON.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 修改出纳请求
 *
 */
public class UpdateCashierRequest extends BaseRequest {

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("updateCahier")
    public Long updateCashierId;
}
