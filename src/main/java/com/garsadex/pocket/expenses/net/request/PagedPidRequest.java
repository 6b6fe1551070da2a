/*
 * Request for records under a pid, with start and limit values; the same "pid" key as PidRequest
 * plus the paging keys.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 分页报销类型ID请求
 *
 */
public class PagedPidRequest extends BaseRequest {

    @SerializedName("pid")
    public Long pid;

    @SerializedName("start")
    public Integer start;

    @SerializedName("limit")
    public Integer limit;
}
