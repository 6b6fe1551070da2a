package com.garsadex.pocket.workflow.entity.request;

/**
 * 
 * @Title: ProcessOperationRequest.java
 * @Package com.garsadex.pocket.workflow.entity.request
 * @Description: 流程操作请求参数，比如审批等操作
 * 
 */
public class ProcessOperationRequest extends BaseRequest{
	/**
	 * Parameters for acting on a process task, such as approving it.
	 */
	public Long processId;
	public Long taskId;
	public int status;
	public String remark;
	/** The process definition (approval type) id. */
	public String processDefineId;
	public String taskInstId;
	/** 1 asks the server for the steps and extended form information as well. */
	public int isNeedExtInfo = 1;
	public int needExtInfo = 1;
	public long typeId;
	public long workflowTypeId;
	public int flag;
	public int source;
	public int type;
}
