/*
 * Response with a permission flag read from the capitalized key "IsCashier"; null when absent.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 出纳权限响应
 *
 */
public class CashierResponse extends BaseResponse2 {

    @SerializedName("IsCashier")
    public Boolean isCashier;

}
