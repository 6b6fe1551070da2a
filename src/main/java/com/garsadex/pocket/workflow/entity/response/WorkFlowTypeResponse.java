/*
 * Response listing workflow types, adding a version string and a data list to the base success,
 * errorCode and msg fields.
 */
package com.garsadex.pocket.workflow.entity.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;

import java.util.List;

/**
 * 普通流程和报销流程的响应对象。
 */
public class WorkFlowTypeResponse extends BaseWorkflowResp {

	/**
	 * 数据版本号
	 */
	@SerializedName("version")
	public String version;

    @SerializedName("data")
    public List<WorkflowTypeEntity> data;
}
