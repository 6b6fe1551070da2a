// Stands in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry serves. Weibo is
// treated as not installed: sign-in fails and nothing is shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;
    private boolean pendingShare;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return registered;
    }

    /** Nothing can receive the message; the share is reported failed when its result is asked for. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        pendingShare = true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null && pendingShare) {
            pendingShare = false;
            callback.onWbShareFail();
        }
    }
}
