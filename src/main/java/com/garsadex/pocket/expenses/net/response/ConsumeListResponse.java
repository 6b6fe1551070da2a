/*
 * Response with consume records, a total count and the ids of deleted records.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeJson;

import java.util.List;

/**
 * 获取当前用户所有消费记录响应
 *
 */
public class ConsumeListResponse extends BaseResponse2 {
	@SerializedName("consumeList")
	public List<ConsumeJson> consumeList;
	
	/**
	 * A primitive int, so a missing total reads as 0, the same as an explicit zero.
	 */
	@SerializedName("total")
	public int total;
	
	@SerializedName("consumeDelList")
	public List<Long> consumeDelIds;
	
}
