/*
 * Gson mapping of one reimbursement workflow instance: its id, the user who started it, status,
 * the pid of the current executor, title, submit and last update times, total amount, remark and
 * version.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

public class ReimProcessJson {

	// 工作流实例id
	@SerializedName("processInstId")
	public String processInstId;	//报销流实例Id
	@SerializedName("startUserId")
	public Long startUserId;	//发起人
	// 工作流状态
	@SerializedName("status")
	public Integer status;
	// 执行人的pid
	@SerializedName("executePersonPid")
	public Integer executePersonPid;
	// 报销标题
	@SerializedName("reimTitle")
	public String reimTitle;
	// 创建时间
	@SerializedName("submitTime")
	public Long submitTime;
	// 最后修改的时间
	@SerializedName("lastUpdateTime")
	public Long lastUpdateTime;
	// 总的报销金额
	@SerializedName("totalAmount")
	public Double totalAmount;
	// 备注
	@SerializedName("remark")
	public String remark;
	// 版本号
	@SerializedName("version")
	public Integer version;
}
