package com.garsadex.pocket.task.data;

import com.garsadex.pocket.task.pojo.Task;

/**
 * 完成/取消完成任务后服务器给出的状态: 完成记录 id (parentId)、完成时间 (taskId) 和任务状态.
 */
public class TaskStatusInfo {
    /** 完成记录 id */
    public long parentId;
    /** 完成时间 */
    public long taskId;
    public Task.TaskStatue status;
}
