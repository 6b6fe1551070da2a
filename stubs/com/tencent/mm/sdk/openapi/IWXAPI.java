// Stands in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk), which no registry serves in this
// package. WeChat is treated as not installed: nothing is sent and no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
