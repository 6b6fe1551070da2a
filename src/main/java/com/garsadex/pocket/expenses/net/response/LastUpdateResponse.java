/*
 * Response carrying one Long value under the key "lastUpdateTime".
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 上一次修改时间响应
 *
 */
public class LastUpdateResponse extends BaseResponse2 {

    @SerializedName("lastUpdateTime")
    public Long lastUpdateTime;
}
