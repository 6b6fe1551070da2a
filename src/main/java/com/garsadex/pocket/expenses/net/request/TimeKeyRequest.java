/*
 * Request bounded by a Long time value and a keyword string, with a row limit.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 依据时间/关键词分页请求
 *
 */
public class TimeKeyRequest extends BaseRequest {
    @SerializedName("time")
    public Long time;

    @SerializedName("key")
    public String key;

    @SerializedName("limit")
    public Integer limit;
}
