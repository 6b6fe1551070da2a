/*
 * Response for a newly created record: its id, creation date as a Long, and a version.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 创建记录响应
 *
 */
public class CreatedRecordResponse extends BaseResponse2 {

    @SerializedName("id")
    public Long id;

    @SerializedName("createDate")
    public Long createDate;

    @SerializedName("version")
    public Integer version;

}
