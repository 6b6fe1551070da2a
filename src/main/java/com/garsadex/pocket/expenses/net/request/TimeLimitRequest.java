/*
 * Request with a reqTime value and a limit; TimeKeyRequest adds a keyword and names its time key
 * "time".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 依据时间分页请求
 *
 */
public class TimeLimitRequest extends BaseRequest {
    @SerializedName("reqTime")
    public Long reqTime;

    @SerializedName("limit")
    public Integer limit;
}
