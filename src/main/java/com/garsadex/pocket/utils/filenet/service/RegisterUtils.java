/*
 * Thin wrapper over FileNetService registration that turns a NotifyPayload into RegisterCallback
 * success or error calls for a given id and type.
 */
package com.garsadex.pocket.utils.filenet.service;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.task.TaskCallback;

/**
 * @see FileNetService 针对FileNetService的封装Utils。
 * 只要注册时的id与返回时的id相同 便在主线程处理回调 包括onSuccess和onError方法
 */
public class RegisterUtils {

    /**
     * 注册一个请求
     */
    public static final void register(ObjectKey obKey, TaskCallback cb) {
        FileNetService.getInstance().register(obKey, cb);
    }

    /**
     * Registers a one-shot callback for (id, type); it unregisters itself on the first result it
     * receives.
     */
    public static final void sendWithCallback(final int id, ObjectKey.ObjectType type, final RegisterCallback callback) {
        final ObjectKey key = new ObjectKey();
        key.id = id;
        key.type = type;
        register(key, new TaskCallback() {
            @Override
            public void onResult(Object arg1) {
                FileNetService.getInstance().unregister(key, this);
                // Any result that is not a NotifyPayload is ignored, and the callback is still
                // unregistered.
                if (arg1 != null && arg1 instanceof NotifyListener.NotifyPayload) {
                    NotifyListener.NotifyPayload np = (NotifyListener.NotifyPayload) arg1;
                    if (np.status == NotifyStatus.FAILED) {
                        Object data = np.data;
                        // A failure whose data is not an Integer is only logged, so callback gets
                        // neither onError nor onSuccess.
                        if (data instanceof Integer) {
                            if (callback != null) {
                                callback.onError(id, (Integer) data);
                            }
                        } else {
                            AppLogger.info("RegisterUtils", "[FileNetService] 发送失败回调错误码:" + data);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(id);
                    }
                }
            }
        });
    }

    public interface RegisterCallback {
        void onSuccess(int id);

        /**
         * actionTag receives the Integer error code taken from the failure payload.
         */
        void onError(int id, int actionTag);
    }
}
