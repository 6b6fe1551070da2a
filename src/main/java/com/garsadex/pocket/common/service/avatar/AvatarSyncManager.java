package com.garsadex.pocket.common.service.avatar;

import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the avatar data of several services in one batched request: each service gives its
 * request items, and each response item goes back to the service whose request it answers.
 */
public class AvatarSyncManager {

    private static final String TAG = "AvatarSyncManager";

    /** A service whose avatar data is synced in the batch. */
    public interface AvatarService {

        /** The sub-requests of this service; their request ids must be set. */
        List<AgentParamItem> buildRequestItems();

        /** The response to one of this service's sub-requests. */
        void handleResponse(ResponseAgentItem item);
    }

    private static final AvatarSyncManager INSTANCE = new AvatarSyncManager();

    /** Service waiting for each request id. */
    private final Map<Integer, AvatarService> pending = new HashMap<Integer, AvatarService>();

    public static AvatarSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * The request items of all services (elements that are not AvatarService are skipped), each
     * remembered by its request id.
     */
    public synchronized List<AgentParamItem> buildRequestItems(List<?> services) {
        List<AgentParamItem> items = new ArrayList<AgentParamItem>();
        if (services == null) {
            return items;
        }
        for (Object o : services) {
            if (!(o instanceof AvatarService)) {
                continue;
            }
            AvatarService service = (AvatarService) o;
            List<AgentParamItem> own = service.buildRequestItems();
            if (own == null) {
                continue;
            }
            for (AgentParamItem item : own) {
                pending.put(item.requestId != 0 ? item.requestId : item.reqid, service);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Hands each response item to the service that asked for it; items of other requests are
     * left to the caller.
     */
    public void handleResponses(List<ResponseAgentItem> responses, List<?> services) {
        if (responses == null) {
            return;
        }
        for (ResponseAgentItem item : responses) {
            AvatarService service;
            synchronized (this) {
                service = pending.remove(item.requestId != 0 ? item.requestId : item.reqid);
            }
            if (service != null && (services == null || services.contains(service))) {
                try {
                    service.handleResponse(item);
                } catch (RuntimeException e) {
                    AppLogger.error(TAG, "avatar response failed", e);
                }
            }
        }
    }
}
