/*
 * Request carrying one process instance id, a String, under the key "processInstId".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 报销单ID请求
 *
 */
public class ProcessInstIdRequest extends BaseRequest {

    @SerializedName("processInstId")
    public String processInstId;
}
