/*
 * Request carrying a single Long under the JSON key "pid".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 报销类型ID请求
 *
 */
public class PidRequest extends BaseRequest {

    @SerializedName("pid")
    public Long pid;
}
