/*
 * Resolves a task's group id from the local copy first, falling back to TaskService.
 */
package com.garsadex.pocket.task.logic;

import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;

/**
 * 任务讨论群的查找: 先看本地任务记下的群 id, 没有时向服务器要 (必要时建群). 在后台线程调用.
 */
public class TaskGroupLookup {

    private TaskGroupLookup() {
    }

    /** 任务的群 id; 取不到时返回 0 */
    public static long queryGroupServerId(long taskSid) {
        Task task = TaskDaoImpl.INSTANCE.queryByServerId(taskSid);
        // A missing local task, or one whose groupId is 0 or less, goes to getTaskGroupId, and its
        // result is returned unchanged.
        if (task != null && task.groupId > 0) {
            return task.groupId;
        }
        return TaskService.getTaskGroupId(taskSid);
    }
}
