/*
 * Request pairing a process instance id with a Long cashier id sent under the key "modifyCashier".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 修改出纳请求
 *
 */
public class ModifyCashierRequest extends BaseRequest {

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("modifyCashier")
    public Long modifyCashier;
}
