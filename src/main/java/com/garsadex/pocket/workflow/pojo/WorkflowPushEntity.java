package com.garsadex.pocket.workflow.pojo;

import android.text.TextUtils;

import com.garsadex.pocket.protobuf.PB_WorkflowNoticePush;

/**
 * A workflow push from the server (WORKFLOW_PUSH). content is the JSON the client acts on
 * ({"workflow": {"opType": ..., "taskType": ..., ...}}), carried in pushData, or in data by
 * older servers.
 */
public class WorkflowPushEntity {
	public String title;
	public String context;
	public Integer type;
	public String proposer;
	public String workflowName;
	public String content;

	public static WorkflowPushEntity fromProto(PB_WorkflowNoticePush push) {
		if (push == null) {
			return null;
		}
		WorkflowPushEntity entity = new WorkflowPushEntity();
		entity.title = push.title;
		entity.context = push.context;
		entity.type = push.type;
		entity.proposer = push.proposer;
		entity.workflowName = push.workflow_name;
		entity.content = !TextUtils.isEmpty(push.pushData) ? push.pushData : push.data;
		return entity;
	}

	@Override
	public String toString() {
		return "WorkflowPushEntity{title=" + title + ", type=" + type + ", workflowName=" + workflowName + ", content="
				+ content + "}";
	}
}
