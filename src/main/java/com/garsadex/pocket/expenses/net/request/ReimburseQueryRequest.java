/*
 * Query for reimbursement forms combining filters (type, search id, status, start and end time),
 * time values, a limit and the client's versions: one global version plus a per-form list. With
 * Gson's default settings only non-null fields reach the JSON, so a caller sets just the fields it
 * needs and the rest are omitted.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 查询获取审批单请求
 *
 */
public class ReimburseQueryRequest extends BaseRequest {

    //类型
    @SerializedName("type")
    public Integer type;

    //搜索码
    @SerializedName("serachPid")
    public Long serachPid;

    //修改时间线
    @SerializedName("reqTime")
    public Long reqTime;

    //上传时间
    @SerializedName("reqSubmitTime")
    public Long reqSubmitTime;

    //状态
    @SerializedName("reqStatus")
    public Integer reqStatus;

    //时间范围起点
    @SerializedName("startTime")
    public Long startTime;

    //时间范围终点
    @SerializedName("endTime")
    public Long endTime;

    //差分条目数
    @SerializedName("limit")
    public Integer limit;

    //本地全局版本
    @SerializedName("globalVersion")
    public Integer globalVersion;

    //individual version
    @SerializedName("processInstVersionList")
    public List<ProcessInstVersion> processInstVersionList;


    /**
     * One entry of processInstVersionList, pairing a form's process instance id with its Integer
     * version.
     */
    public static class ProcessInstVersion{
        @SerializedName("processInstId")
        public String processInstId;

        @SerializedName("version")
        public Integer version;
    }
}
