/*
 * Receives the result of a single-group query and records it in the public fields finished and
 * group. finished stays false when the info is missing or marks an error. It becomes true both
 * when no group came back, which leaves group null, and when one did. A returned group with
 * relatedInfo and a positive serverId is first bound as a workflow group from that payload.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.IM.handler.WorkflowGroupBinder;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;

/**
 * 保存群的回调函数
 */
public class QueryAndSaveGroupCallback implements Callback {
    /**
     * Tag used for the log line written when the reply holds no group.
     */
    final String QUERY_TAG = "QureyAndSaveGroupCallback";
    //是否已经获取完毕
    public boolean finished = false;

    public Group group = null;

    public QueryAndSaveGroupCallback() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info == null) {
            finished = false;
            return;
        }
        if (info.error) {
            finished = false;
            return;
        }
        //取得具体数据
        Group result = (Group) info.data;
        // An empty result still counts as finished, so finished alone does not show that a group
        // was found.
        if (result == null) {
            AppLogger.info(QUERY_TAG, "group is null ");
            finished = true;
            return;
        }
        // Binding needs both a payload and a positive server id.
        if (result.relatedInfo != null && result.serverId > 0) {
            //添加工作流群组
            new WorkflowGroupBinder().bindFromJsonPayload(result.relatedInfo, result.serverId);
        }
        //完成
        finished = true;
        group = result;
    }

}
