package com.garsadex.pocket.utils.filenet;

import com.garsadex.pocket.utils.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per file key, the latest state of its transfer and the listeners that follow it: each
 * new state is handed to the key's listeners (update(this, state)).
 */
public class FileTaskBase {

    private final Map<Object, List<TaskCallback>> listeners = new HashMap<Object, List<TaskCallback>>();
    private final Map<Object, Object> entries = new HashMap<Object, Object>();

    public void addListener(Object key, TaskCallback listener) {
        if (key == null || listener == null) {
            return;
        }
        synchronized (this) {
            List<TaskCallback> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<TaskCallback>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public synchronized void removeListener(Object key, TaskCallback listener) {
        List<TaskCallback> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Stores the key's new state and tells its listeners. */
    public void putEntry(Object key, Object state) {
        List<TaskCallback> copy;
        synchronized (this) {
            entries.put(key, state);
            List<TaskCallback> list = listeners.get(key);
            copy = list == null ? null : new ArrayList<TaskCallback>(list);
        }
        if (copy != null) {
            for (TaskCallback l : copy) {
                l.update(this, state);
            }
        }
    }

    public synchronized Object getEntry(Object key) {
        return entries.get(key);
    }

    /** Forgets the key's state and listeners once its transfer has ended. */
    public synchronized void removeTask(Object key) {
        entries.remove(key);
        listeners.remove(key);
    }
}
