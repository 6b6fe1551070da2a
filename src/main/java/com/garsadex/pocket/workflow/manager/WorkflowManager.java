package com.garsadex.pocket.workflow.manager;

import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.sql.SQLException;
import java.util.List;

/** Approvals for the event lists. */
public class WorkflowManager {

	private static final WorkflowManager INSTANCE = new WorkflowManager();

	public static WorkflowManager getInstance() {
		return INSTANCE;
	}

	/** The approvals already read, shown as completed events. */
	public List<WorkflowEntity> queryWorkflows() throws SQLException {
		return WorkflowCache.getInstance().queryReadList();
	}
}
