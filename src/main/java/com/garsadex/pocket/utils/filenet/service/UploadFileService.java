package com.garsadex.pocket.utils.filenet.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.FileUploadManager;
import com.garsadex.pocket.utils.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files through {@link FileUploadManager} and hands every state of a file's transfer (a
 * FileProcessInfo as the data of a non-error CallbackInfo) to the callbacks registered for it.
 */
public class UploadFileService {

    /** Callbacks per file key, each with the listener that feeds it. */
    private final Map<Object, Map<Callback, TaskCallback>> callbacks = new HashMap<Object, Map<Callback, TaskCallback>>();

    /** Starts the upload; the callback hears its states. */
    protected void upload(UploadInfo info, final Callback callback) {
        if (info == null || info.key == null) {
            return;
        }
        if (callback != null) {
            TaskCallback forward = new TaskCallback() {
                @Override
                public void update(Object source, Object data) {
                    Callback.CallbackInfo<Object> ci = new Callback.CallbackInfo<Object>();
                    ci.data = data;
                    callback.deliver(ci);
                }
            };
            synchronized (this) {
                Map<Callback, TaskCallback> map = callbacks.get(info.key);
                if (map == null) {
                    map = new HashMap<Callback, TaskCallback>();
                    callbacks.put(info.key, map);
                }
                map.put(callback, forward);
            }
            FileUploadManager.getInstance().addListener(info.key, forward);
        }
        FileUploadManager.getInstance().upload(info);
    }

    /** The callback no longer hears the file's states. */
    public void removeCallback(UploadInfo info, Callback callback) {
        if (info == null || callback == null) {
            return;
        }
        TaskCallback forward = null;
        synchronized (this) {
            Map<Callback, TaskCallback> map = callbacks.get(info.key);
            if (map != null) {
                forward = map.remove(callback);
                if (map.isEmpty()) {
                    callbacks.remove(info.key);
                }
            }
        }
        if (forward != null) {
            FileUploadManager.getInstance().removeListener(info.key, forward);
        }
    }

    /** Pairs the lists by index. */
    public void removeCallback(List<UploadInfo> infos, List<Callback> cbs) {
        if (infos == null || cbs == null) {
            return;
        }
        for (int i = 0; i < infos.size() && i < cbs.size(); i++) {
            removeCallback(infos.get(i), cbs.get(i));
        }
    }

    /** The keys that have callbacks. */
    protected synchronized List<Object> keys() {
        return new ArrayList<Object>(callbacks.keySet());
    }
}
