package com.garsadex.pocket.moapush.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.moapush.register.PushRegistration;
import com.garsadex.pocket.utils.BackgroundTask;

public class MoaPushService extends BaseService {

    /** pushCode under which all IM pushes are merged (see PushNotificationManager.imContent). */
    private static final int IM_PUSH_CODE = 4369;

    /**
     * Called when a chat with this contact or group is opened: its messages are read now, so it
     * no longer counts among the chats summed up by the merged IM notification.
     */
    public static void subscribe(long serverId) {
        PushNotificationManager.NotificationCounter counter = PushNotificationManager.notificationCounters.get(IM_PUSH_CODE);
        if (counter != null) {
            counter.serverIds.remove(Long.valueOf(serverId));
        }
    }

    /**
     * Runs the push-setting fetch off the calling thread; any exception from it is reported
     * through the same callback instead of escaping the task.
     */
    public void runWithCallback(final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    PushRegistration.fetchPushSetting(callback);
                } catch (Exception e) {
                    CallbackUtils.errorCallback(callback);
                }
            }
        }.execute();
    }
}
