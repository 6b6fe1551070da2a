/*
 * Sends one batched background request for every module the factory creates and routes each reply
 * back to the module that owns its op. pull gathers one AgentParamItem per module and sends them
 * together at priority 25 with a DemoteSyncCallback, which builds its own fresh module list. For
 * each delivered item, the callback looks up the op registered under the request id in
 * RequestIdPool, drops that entry, and offers the bytes to modules in factory order.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.agent.callback.AgentCallback;
import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.agent.protobuf.AgentProtobufRequest;
import com.garsadex.pocket.agent.sync.RequestIdPool;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持多个模块的后台更新请求模块
 */
public class DemoteSyncService extends BaseService {

    /**
     * 拉取数据
     * <pre>
     *     将需要进行后台更新的请求加入到请求队列中
     * </pre>
     */
    public static void pull() {
        logStart("DemoteSyncService", "pull", null);
        try {
            //添加请求参数,list为空，则不做处理
            List<AgentParamItem> items = new ArrayList<AgentParamItem>();
            addDemoteSyncParam(items);

            //构建请求
            if (items.size() > 0) {
                RequestAgentParam request = new RequestAgentParam();
                request.items = items;
                request.priority = 25;
                //发送请求
                DemoteSyncCallback callback = new DemoteSyncCallback();
                try {
                    AgentProtobufRequest.send(request, callback);
                } catch (IOException e) {
                    // A send failure is only printed here, not passed to logException, and pull
                    // returns normally.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * 汇集需要更新的模块的参数
     */
    private static void addDemoteSyncParam(List<AgentParamItem> items) {
        if (items == null) {
            return;
        }
        List<DemoteSyncBaseModule> modules = DemoteModuleFactory.createModules();
        if (CollectionUtils.isNotEmpty(modules)) {
            for (DemoteSyncBaseModule module : modules) {
                log("DemoteSyncService", "addDemoteSyncParam", "加入请求队列：" + module.toString());
                // buildSyncParam also registers the request id in RequestIdPool, so each call here
                // reserves one id.
                items.add(module.buildSyncParam());
            }
        }
    }

    /**
     * 处理回调
     */
    private static class DemoteSyncCallback extends AgentCallback {
        List<DemoteSyncBaseModule> modules;

        private DemoteSyncCallback() {
            super();
            // These are new instances, separate from those used in pull; matching still works
            // because modules are picked only by op code.
            modules = DemoteModuleFactory.createModules();
        }

        /**
         * 这个方法的调用表示数据已经返回过来了，可以继续进行后面的数据处理
         *
         * @param item 一条下行消息
         */
        @Override
        public void deliver(ResponseAgentItem item) throws IOException {
            //获取网络返回的requestId
            int requestId = item.requestId;
            //获取数据
            byte[] rsp = item.data;

            //从请求池获取对应的op
            int op = RequestIdPool.getInstance().get(requestId);
            //给请求池删除，这个requestId对应的op
            RequestIdPool.getInstance().remove(requestId);

            //处理数据
            dispatchResponse(op, rsp);
        }

        /**
         * 回调结束
         */
        @Override
        public void onComplete() {
        }

        /***
         * 请求出错时记录错误码
         */
        @Override
        public void onError(int code) {
            // Only the error code is logged; no module is notified.
            DemoteSyncService.logError("DemoteSyncService", "handleError", "RequestAgentProtobufNet.request", code);
        }

        /**
         * 处理网络回来的数据
         *
         * @return 是否有模块处理了该数据
         */
        private boolean dispatchResponse(int op, byte[] rsp) throws
                IOException {
            if (CollectionUtils.isNotEmpty(modules)) {
                for (DemoteSyncBaseModule module : modules) {
                    // The first module whose op matches and that reports handling wins. For
                    // example, a reply whose op is WORK_FLOW_DEFINE_GET is skipped by the order
                    // module and taken by DemoteWorkFlowModule.
                    if (module.handleResponse(op, rsp)) {
                        DemoteSyncService.log("DemoteSyncService", "handleDemoteSync", "正在处理： " + module.toString());
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

}
