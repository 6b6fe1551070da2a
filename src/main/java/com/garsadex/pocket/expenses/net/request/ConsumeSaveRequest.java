/*
 * Request for uploading a new consume record: type, date as a Long, amount as a Double,
 * description, a free-form attrs string and appFlagId; null fields are omitted by default.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 消费上传请求
 *
 */
public class ConsumeSaveRequest extends BaseRequest {
    @SerializedName("consumeType")
    public String consumeType;

    @SerializedName("consumeDate")
    public Long consumeDate;

    @SerializedName("amount")
    public Double amount;

    @SerializedName("description")
    public String description;

    @SerializedName("attrs")
    public String attrs;

    @SerializedName("appFlagId")
    public String appFlagId;
}
