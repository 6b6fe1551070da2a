/*
 * Logs a workflow type entity's process definition id under the caller's tag through AppLogger.
 */
package com.garsadex.pocket.workflow.common.support;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;

/**
 * 记录流程的信息
 */
public class WorkflowTypeLogger {

    public static void logWorkflowType(String tag, WorkflowTypeEntity entity) {
        // A null entity logs a placeholder text; classify is always printed as null.
        AppLogger.info(tag, "流程id:" + (entity == null ? " entity is null " : entity.processDefineId)
                + ", classify = " + (null));
    }
}
