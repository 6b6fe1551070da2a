package com.garsadex.pocket.workflow.common;

/** A template a new approval type can start from: its type id, name and icon. */
public class WorkflowTemplate {
	public String typeId;
	public String name;
	public int iconResId;
}
