/*
 * Request carrying only the client's global version number, as a nullable Integer.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 全局版本号请求
 *
 */
public class GlobalVersionRequest extends BaseRequest {

    @SerializedName("globalVersion")
    public Integer globalVersion;
}
