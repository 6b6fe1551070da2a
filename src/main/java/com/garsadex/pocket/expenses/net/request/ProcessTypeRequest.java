/*
 * Request naming a process instance and a type string.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 审批任务定义请求
 *
 */
public class ProcessTypeRequest extends BaseRequest {

	@SerializedName("processInstId")
	public String processInstId;
	
	/**
	 * Defaults to an empty string, so the key is sent even when never set.
	 */
	@SerializedName("type")
	public String type = "";
}
