/*
 * Turns a batched agent response delivered through the generic Callback interface into a sequence
 * of per-item calls. An error or a null CallbackInfo goes only to onError. A null response or a
 * null item list ends delivery silently, with neither onError nor onComplete.
 */
package com.garsadex.pocket.agent.callback;

import com.garsadex.pocket.agent.param.ResponseAgentParam;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.common.callback.Callback;

import java.io.IOException;
import java.util.List;

/**
 * Base for callbacks that receive a batched agent response and want it split into per-item calls:
 * onRequestList once, then deliver per non-null item, then onComplete.
 */
public abstract class AgentCallback implements Callback {
    private final String tag = "AgentCallback";

    public AgentCallback() {
    }

    @Override
    public <T> void deliver(CallbackInfo<T> ci) {
        if (ci == null || ci.error) {
            if (ci == null) {
                // With no CallbackInfo there is no errorCode to pass on, so the fixed code 10 is
                // reported.
                onError(10);
            } else {
                onError(ci.errorCode);
            }
            return;
        }
        Object obj = ci.data;
        ResponseAgentParam res = (ResponseAgentParam) obj;
        if (res == null) {
            return;
        }
        List<ResponseAgentItem> items = res.items;
        if (items == null) {
            return;
        }
        onRequestList(items);

        for (ResponseAgentItem item : items) {
            // An IOException from one item is printed and the loop continues, so later items and
            // onComplete still run.
            if (item == null) continue;
            try {
                deliver(item);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        onComplete();
    }

    public abstract void onError(int errorCode);

    public abstract void deliver(ResponseAgentItem responseAgentItem) throws IOException;

    public void onRequestList(List<ResponseAgentItem> requestItems) {
    }

    public abstract void onComplete();

}
