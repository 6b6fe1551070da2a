/*
 * Response wrapping one consume record, parsed from the key "consume" into a ConsumeJson.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeJson;

/**
 * 获取单条消费记录响应
 *
 */
public class ConsumeResponse extends BaseResponse2 {
	
	@SerializedName("consume")
	public ConsumeJson consume;
}
