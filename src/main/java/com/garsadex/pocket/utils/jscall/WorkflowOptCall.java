package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5与Native交互:操作成功后更新缓存
 */
public class WorkflowOptCall extends BaseJsCall implements JsCallable {
    public WorkflowOptCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {

        if (params.has("action")) {
            String action = null;
            String data = null;
            try {
                action = params.getString("action");
                // If data is missing, action is already set but data stays null, so no branch
                // below matches and nothing changes.
                data = params.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("sucopt".equals(action) && context instanceof WorkFlowWebViewActivity) {
                WorkFlowWebViewActivity webViewActivity = (WorkFlowWebViewActivity) context;
                WorkflowEntity workflowEntity = webViewActivity.getWorkflowEntity();
                String processId = webViewActivity.getTaskInstanceId();
                if (null != workflowEntity) {
                    processId = workflowEntity.processInstanceId;
                }

                WorkflowCache workflowCache = WorkflowCache.getInstance();

                try {
                    // agree and reject update the cache the same way and differ only in the debug
                    // log text.
                    if ("agree".equals(data)) {
                        try {
                            List<WorkflowEntity> existEntities = workflowCache.queryByProcessIdAndType(processId, TaskType.todo);
                            if (null != existEntities) {
                                for (WorkflowEntity existEntity : existEntities) {
                                    existEntity.readState = "1";

                                    AppLogger.debug("SucoptCall", "call OPT_AGREE:" + existEntity);

                                    workflowCache.save(existEntity);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else if ("reject".equals(data)) {

                        try {
                            List<WorkflowEntity> existEntities = workflowCache.queryByProcessIdAndType(processId, TaskType.todo);
                            if (null != existEntities) {
                                for (WorkflowEntity existEntity : existEntities) {
                                    existEntity.readState = "1";

                                    AppLogger.debug("SucoptCall", "call OPT_REJECT:" + existEntity);

                                    workflowCache.save(existEntity);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else if ("delete".equals(data)) {
                        workflowCache.deleteByProcessId(processId, null);
                    }
                } catch (SQLException e) {
                    // This outer catch serves deleteByProcessId, since the query and save calls
                    // have their own catches; the language requires the try body to be able to
                    // throw SQLException.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String buildResult(Object result) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }
}
