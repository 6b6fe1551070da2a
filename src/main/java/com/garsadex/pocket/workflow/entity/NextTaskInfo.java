package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The string fields start empty, so keys missing from the JSON read as "" rather than null.
 */
public class NextTaskInfo {
	// 是否需要指定下一节点执行人
	@SerializedName("needAssign")
	public boolean needAssign = false;
	/** Whether the current user may handle this step. */
	public boolean allowed = false;
	/** Hint shown when choosing the next approver. */
	public String tip = "";

	// 下一节点标识
	@SerializedName("nextTaskID")
	public String nextTaskId = "";
	
	// 下一节点名称
	@SerializedName("nextTaskName")
	public String nextTaskName = "";
	
	// 下一节点执行人标识
	@SerializedName("nextExecutorID")
	public String nextExecutorId = "";

	// 下一节点执行人名称
	@SerializedName("nextExecutorName")
	public String nextExecutorName = "";

	// 接收指定下一节点执行人的节点标识
	@SerializedName("assignTaskID")
	public String assignTaskId = "";
}
