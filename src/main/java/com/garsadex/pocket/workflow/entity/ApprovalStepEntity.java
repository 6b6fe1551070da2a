package com.garsadex.pocket.workflow.entity;

/** One step of a process definition ("actExts" of the process view). */
public class ApprovalStepEntity {
	public String taskID;
	public String taskName;
}
