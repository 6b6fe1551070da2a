/*
 * Request that sends a batch of consume types to save together with ids to delete.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeTypeJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传消费类型保存请求
 *
 */
public class ConsumeTypeSaveRequest extends BaseRequest {
	/**
	 * Not initialized, so it stays null and is omitted unless set, while delIds always serializes,
	 * as [] when empty.
	 */
	@SerializedName("consumeTypeList")
	public List<ConsumeTypeJson> consumeTypeList;
	
	@SerializedName("delIds")
	public List<Long> delIds = new ArrayList<Long>();
	
	
}
