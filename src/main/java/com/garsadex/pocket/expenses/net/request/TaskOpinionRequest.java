/*
 * Request that records an action on a process instance: a comment id, opinion and reason, plus
 * optional next user and next task values.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 操作选项请求
 *
 */
public class TaskOpinionRequest extends BaseRequest {

	@SerializedName("processInstId")
	public String processInstId;
	
	/**
	 * Same key as CommentInfo.cid in ProcessDetailResponse.
	 */
	@SerializedName("cid")
	public String cid;

	@SerializedName("opinion")
	public String opinion;

	@SerializedName("reason")
	public String reason; //理由

	@SerializedName("nextUser")
	public Long nextUser;

    @SerializedName("nextTaskId")
	public String nextTaskId;

    @SerializedName("isModify")
	public String isModify;
}
