/*
 * Response with a list of consume types and a global version; its keys match
 * ConsumeTypeVersionResponse field for field.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeTypeJson;

import java.util.List;

/**
 * 消费类型列表响应
 *
 */
public class ConsumeTypeListResponse extends BaseResponse2{
	 @SerializedName("consumeTypeList")
	 public List<ConsumeTypeJson> consumeTypeList;
	 
	 @SerializedName("globalVersion")
	 public Integer globalVersion;
}
