/*
 * Status of one process instance: its last update time, version and current executor id, each null
 * when missing from the JSON.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 审批单状态返回
 *
 */
public class ProcessStatusResponse extends BaseResponse2 {

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("lastUpdateTime")
    public Long lastUpdateTime;

    @SerializedName("version")
    public Integer version;

    @SerializedName("currentExecutor")
    public Long currentExecutor;

}
