package com.garsadex.pocket.workflow.entity;

/**
 * One row of the approval statistics: an approval type (processType, processName, extra info)
 * and how many approvals of it fall in the queried range.
 */
public class AnalysisDataEntity {
	public String processType;
	public String processName;
	public String info;
	public int sum;
}
