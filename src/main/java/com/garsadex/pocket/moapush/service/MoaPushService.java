package com.garsadex.pocket.moapush.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.moapush.register.PushRegistration;
import com.garsadex.pocket.utils.BackgroundTask;

public class MoaPushService extends BaseService {

    /**
     * Runs the push-setting fetch off the calling thread; any exception from it is reported
     * through the same callback instead of escaping the task.
     */
    public void runWithCallback(final Callback callback) {
        new BackgroundTask() {
            @Override
            public void runTask() {
                try {
                    PushRegistration.fetchPushSetting(callback);
                } catch (Exception e) {
                    CallbackUtils.notifyError(callback);
                }
            }
        }.execute();
    }
}
