/*
 * Request with a process instance id and a Long that Gson writes under the key "approve", not
 * under the field name approveId.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 提交请求报文模板
 *
 */
public class ApproveRequest extends BaseRequest {

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("approve")
    public Long approveId;
}
