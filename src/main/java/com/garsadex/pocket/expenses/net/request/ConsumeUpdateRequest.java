/*
 * Same fields as ConsumeSaveRequest plus the record id, which Gson sends under the JSON key "id"
 * rather than consumeId.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 消费更新请求
 *
 */
public class ConsumeUpdateRequest extends BaseRequest {
    @SerializedName("id")
    public Long consumeId;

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
