/*
 * Links a chat group to a workflow process or a task. fetchDiscussGroupId asks the server for a
 * process's group id through runSync. On a successful reply it stores the id on the first cached
 * WorkflowEntity for that process through bindGroupToWorkflow. bindFromJsonPayload parses a JSON
 * string and routes to bindGroupToWorkflow when processId, taskInstId and taskOrigin are all
 * present, or otherwise to updateTaskGroupId when a taskid is present.
 */
package com.garsadex.pocket.IM.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 工作流的群组信息绑定
 * <ul>
 * <li>{@link #bindFromJsonPayload(String, long)} 绑定群组信息到工作流（html互调）</li>
 * <li>{@link #bindGroupToWorkflow(String, long)} 绑定群组信息到工作流（from toolbar）</li>
 * <li>{@link #fetchDiscussGroupId(String, String)} 获取工作流绑定的群组id</li>
 * <li>{@link #updateTaskGroupId(long, long)} 更新任务的groupId</li>
 * </ul>
 * </p>
 *
 */
public class WorkflowGroupBinder {

    private static final String TAG = WorkflowGroupBinder.class.getSimpleName();

    /**
     * 联网获取工作流的群组id
     *
     * @param processId    工作流id
     * @param taskinstcode 工作流任务id，可能为{@code null}
     * @return 群组id，失败时为-1
     */
    public long fetchDiscussGroupId(final String processId, final String taskinstcode) {
        // One-element array so the anonymous callback can write the result. It stays -1 when the
        // reply is null, unparsable or unsuccessful.
        final long[] result = {-1};

        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.getJobRelatedUrl(processId));
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String entity) {
                if (entity == null) {
                    return;
                }

                JsonParser parser = new JsonParser();
                try {
                    // The reply is read as an object with a boolean success and, on success, a
                    // long group id under data.
                    JsonObject object = parser.parse(entity).getAsJsonObject();
                    boolean success = object.get("success").getAsBoolean();
                    if (!success) {
                        String msg = object.get("msg").getAsString();
                        // TODO: 集成错误处理模块

                    } else {
                        result[0] = object.get("data").getAsLong();
                        //绑定群组到工作流
                        bindGroupToWorkflow(processId, result[0]);
                    }
                } catch (JsonSyntaxException e) {
                    AppLogger.error(TAG, "getDiscussGroupForWorkflow: Json parse errors.");
                }

            }
        });
        builder.runSync();
        // result[0] is read as soon as runSync returns.
        return result[0];
    }

    /**
     * 将群组信息绑定到工作流
     *
     * @param processId    工作流id
     * @param jobRelatedId 依附于该工作流的群组
     */
    public void bindGroupToWorkflow(String processId, long jobRelatedId) {
        WorkflowCache instance = WorkflowCache.getInstance();
        try {
            // Only the first entity for the process id is updated; a null or empty list changes
            // nothing.
            List<WorkflowEntity> list = instance.queryByProcessId(processId);
            if (list != null && list.size() > 0) {
                WorkflowEntity entity = list.get(0);
                AppLogger.error(TAG, "saveGroupSidToWorkFlow :" + entity + "  jobRelatedId:" + jobRelatedId);
                // The id is stored on the entity as a string.
                entity.jobRelatedId = String.valueOf(jobRelatedId);
                instance.save(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新任务的群组id
     *
     * @param taskId  任务服务器id
     * @param groupId 群组id
     */
    public void updateTaskGroupId(long taskId, long groupId) {
        TaskDaoImpl dao = new TaskDaoImpl();
        // Finds the task by its server id but saves it under its local id; nothing happens when no
        // task matches.
        Task task = dao.queryByServerId(taskId);
        if (task != null) {
            task.groupId = groupId;
            try {
                TaskDaoImpl.INSTANCE.saveObjectWithId(task, task.id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 绑定群组信息
     * 
     * @param info    通信信息，包含工作流，任务id和其他扩展数据
     * @param groupId 绑定的群组id
     */
    public void bindFromJsonPayload(String info, long groupId) {
        try {
            JSONObject json = new JSONObject(info);
            // The workflow keys win when both they and taskid are present; a payload with neither
            // does nothing.
            if (json.has("processId") && json.has("taskInstId") && json.has("taskOrigin")) {
                this.bindGroupToWorkflow(json.getString("processId"), groupId);
            } else if (json.has("taskid")) {
                try {
                    // taskid is read as a string and parsed; a non-numeric value is caught and
                    // printed here.
                    this.updateTaskGroupId(Long.parseLong(json.getString("taskid")), groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };
}
