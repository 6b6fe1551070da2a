/*
 * Request carrying a list of process instance id strings under the key "processInstIds".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 审批ID列表请求
 *
 */
public class ProcessInstIdsRequest extends BaseRequest {

    @SerializedName("processInstIds")
    public List<String> processInstIds;
}
