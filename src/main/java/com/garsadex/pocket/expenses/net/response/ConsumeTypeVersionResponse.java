/*
 * Same two keys as ConsumeTypeListResponse, consumeTypeList and a nullable Integer globalVersion,
 * so either class parses the same JSON.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeTypeJson;

import java.util.List;

/**
 * 消费类型有返回版本号列表响应
 *
 */
public class ConsumeTypeVersionResponse extends BaseResponse2 {

    @SerializedName("consumeTypeList")
    public List<ConsumeTypeJson> consumeTypeList;

    @SerializedName("globalVersion")
    public Integer globalVersion;


}
