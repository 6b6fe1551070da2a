package com.garsadex.pocket.appservice.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.LoginApi;

/**
 * Requests the background services send to the server on their own.
 */
public class AppServiceRequests {

    private static final String TAG = "AppServiceRequests";

    private AppServiceRequests() {
    }

    /**
     * Tells the server this device goes offline (the logout request), so that it stops pushing
     * to it. Blocking; call it off the main thread. The result is only logged.
     */
    public static void notifyOffline() {
        LoginApi.checkLoginState(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                AppLogger.info(TAG, "offline notice " + (info.error ? "failed: " + info.errorCode : "sent"));
            }
        });
    }
}
