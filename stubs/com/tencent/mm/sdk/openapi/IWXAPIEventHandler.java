// Stands in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk), which no registry serves in this
// package. WeChat is treated as not installed: nothing is sent and no payment is ever made.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
