// Stands in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk), which no registry serves in this
// package. WeChat is treated as not installed: nothing is sent and no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi(appId);
    }

    /** The API of a phone without WeChat: registering, sending and handling all fail. */
    private static class NotInstalledApi implements IWXAPI {
        private String appId;

        NotInstalledApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only WeChat's own intents carry a request or response; none arrive here.
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "WeChat not installed, request not sent: " + (req == null ? null : req.transaction)
                    + " app " + appId);
            return false;
        }
    }
}
