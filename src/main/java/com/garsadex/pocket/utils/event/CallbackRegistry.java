package com.garsadex.pocket.utils.event;

import com.garsadex.pocket.utils.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按键登记回调；通知某个键时，该键下的每个回调收到 update(this, data)。
 */
public class CallbackRegistry {

    private final Map<Object, List<TaskCallback>> callbacks = new HashMap<Object, List<TaskCallback>>();

    /** The same callback is kept once per key. */
    public synchronized void register(Object key, TaskCallback callback) {
        if (callback == null) {
            return;
        }
        List<TaskCallback> list = callbacks.get(key);
        if (list == null) {
            list = new ArrayList<TaskCallback>();
            callbacks.put(key, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void unregister(Object key, TaskCallback callback) {
        List<TaskCallback> list = callbacks.get(key);
        if (list != null) {
            list.remove(callback);
            if (list.isEmpty()) {
                callbacks.remove(key);
            }
        }
    }

    /**
     * A copy of the callbacks under the key, or null when there is none.
     */
    public synchronized List<TaskCallback> getCallbacks(Object key) {
        List<TaskCallback> list = callbacks.get(key);
        return list == null ? null : new ArrayList<TaskCallback>(list);
    }

    /**
     * Runs on the calling thread; the callbacks are copied first, so a callback may unregister
     * itself.
     */
    public void notifyCallbacks(Object key, Object data) {
        List<TaskCallback> list = getCallbacks(key);
        if (list != null) {
            for (TaskCallback callback : list) {
                callback.update(this, data);
            }
        }
    }
}
