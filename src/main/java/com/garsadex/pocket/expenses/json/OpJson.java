/*
 * Gson mapping of an operation: a task type, an operation type and its data carried as a string.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

public class OpJson {
	// 任务类型
	@SerializedName("taskType")
	public String taskType;
	// 审批操作类型
	@SerializedName("opType")
	public String opType;
	// 审批操作数据
	@SerializedName("data")
	public String data;
}
