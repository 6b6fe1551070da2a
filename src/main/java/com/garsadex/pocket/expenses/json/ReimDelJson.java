package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

/**
 * The delete reason is read from the JSON key delReaon, as spelled; renaming the key breaks
 * parsing.
 */
public class ReimDelJson {
	// pid 删除pid
	@SerializedName("pid")
	public Long pid;
	// reimbNumber 报销编号
	@SerializedName("reimbNumber")
	public String reimbNumber;
	// reimTitle 报销标题
	@SerializedName("reimTitle")
	public String reimTitle;
	// totalAmount 报销总金额
	@SerializedName("totalAmount")
	public Double totalAmount;
	// processLastUpdateDate 最后修改时间
	@SerializedName("processLastUpdateDate")
	public Long processLastUpdateDate;
	// delReason 删除的原因
	@SerializedName("delReaon")
	public String delReason;
	// processInstId 工作流实例ID
	@SerializedName("processInstId")
	public Long processInstId;
}
