/*
 * Request pairing a Long reimPid with an Integer version, each omitted from the JSON when null.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 报销单ID与版本号请求
 *
 */
public class ReimPidVersionRequest extends BaseRequest {

    @SerializedName("reimPid")
    public Long reimPid;

    @SerializedName("version")
    public Integer version;
}
