/*
 * Serializes to the same JSON shape as ProcessInstIdRequest: method plus one processInstId string.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 报销单ID请求
 *
 */
public class ProcessInstRequest extends BaseRequest {

    @SerializedName("processInstId")
    public String processInstId;
}
