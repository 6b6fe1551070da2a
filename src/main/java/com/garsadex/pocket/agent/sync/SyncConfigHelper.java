/*
 * Registers demote sync modules for a batched request. Each module's buildSyncParam item is
 * appended to the caller's list, and the module is stored under its getOpCode value. dispatch can
 * then hand that op code's response bytes to the module's handleResponse.
 */
package com.garsadex.pocket.agent.sync;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.demote.DemoteSyncBaseModule;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SyncConfigHelper {

    private SimpleArrayMap<Integer, DemoteSyncBaseModule> modules = new SimpleArrayMap<>();

    private SyncConfigHelper() {
    }

    public static SyncConfigHelper create(List<AgentParamItem> requests, DemoteSyncBaseModule... ms) {
        return addModules(new SyncConfigHelper(), requests, ms);
    }

    public static SyncConfigHelper addModules(SyncConfigHelper helper, List<AgentParamItem> requests, DemoteSyncBaseModule... ms) {
        SyncConfigHelper helper1 = (helper != null) ? helper : new SyncConfigHelper();
        // With no list given, items go into a new local list the caller never sees; only the
        // module registration takes effect.
        if (requests == null) {
            requests = new ArrayList<AgentParamItem>();
        }
        if (ms != null) {
            for (DemoteSyncBaseModule module : ms) {
                if (module == null) {
                    continue;
                }
                AgentParamItem item = module.buildSyncParam();
                requests.add(item);

                // When two modules share an op code, only the later one is kept for dispatch,
                // though both requests are queued.
                helper1.modules.put(module.getOpCode(), module);
                AppLogger.debug("SyncConfigHelper", "加入请求队列：" + module.toString());
            }
        }
        return helper1;
    }

    public void dispatch(int op, byte[] data) {
        DemoteSyncBaseModule handleModule = modules.get(op);
        // A response for an unregistered op code is logged and dropped.
        if (handleModule == null) {
            AppLogger.debug("SyncConfigHelper", "handle module == null op = " + op);
            return;
        }
        boolean ok = handleModule.handleResponse(op, data);
        AppLogger.debug("SyncConfigHelper", (ok ? "处理成功" : "处理失败") + " op = " + op);
    }
}
