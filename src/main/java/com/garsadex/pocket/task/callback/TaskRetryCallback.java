/*
 * Handles the outcome of retrying a stored failed task request; the caller fills in failedType,
 * requestId and taskSid before delivery. On error, a negative error code deletes the stored
 * request. Otherwise, when a task id is present, a new CREATE record of type failedType is queued
 * with the serialized id. On success, a subtask's finish id and status are updated from the
 * returned TaskStatusInfo, and the stored request is deleted.
 */
package com.garsadex.pocket.task.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.data.TaskStatusInfo;
import com.garsadex.pocket.task.pojo.Task;

import java.io.IOException;

// 失败请求重试的回调
public class TaskRetryCallback implements Callback{
    
    /**
     * failedType is the operate type of the record queued on failure; requestId is the stored
     * record removed after success or a negative error code.
     */
    public int failedType;
    public int requestId;
    public long taskSid;
    
    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // Loaded before branching, but used only on the success path.
        Task task = TaskDaoImpl.INSTANCE.queryByServerId(taskSid);
        FailedRequestManager frm = new FailedRequestManager();
        if (info.error) {
            AppLogger.debug("TaskCallback", "errorcode:" + info.errorCode);
            // A negative error code means the stored request is dropped instead of queued again.
            if (info.errorCode < 0) {// 删除失败请求
                try {
                    frm.deleteRequest(requestId);
                } catch (Exception e) {
                }
            } else {
                if (taskSid > 0) {
                    int operateType = failedType;
                    byte[] value = null;
                    try {
                        // If serialization fails, value stays null and nothing is queued.
                        value = DatabaseUtils.serialize(taskSid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (value != null) {
                            long result = frm.addRequest(operateType, FailedRequest.OperateDetailType.CREATE, value);
                            // A non-positive result from the first insert leads to one more insert
                            // attempt with the same data.
                            if (result <= 0) {
                                frm.addRequest(operateType, FailedRequest.OperateDetailType.CREATE, value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {// 修复任务的finish id
            try {
                // Only subtasks, those with a positive parent server id, have their local copy
                // updated.
                if (task != null && task.parentServerId > 0) {
                    TaskStatusInfo statusInfo = (TaskStatusInfo) info.data;
                    if (statusInfo != null) {
                        if (statusInfo.parentId > 0) {
                            task.finishId = statusInfo.parentId;
                        }
                        if (statusInfo.status != null) {
                            task.taskStatue = statusInfo.status;
                        }
                        TaskDaoImpl.INSTANCE.save(task, task.serverId);
                    }
                }
                // The stored request is deleted after any success, whether or not the task was
                // updated.
                int delId = frm.deleteRequest(requestId);
                AppLogger.debug("TaskCallback", "delId:" + delId);
            } catch (Exception e) {
            }
        }
        
    }
    
}
