// Stands in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk), which no registry serves in this
// package. WeChat is treated as not installed: nothing is sent and no payment is ever made.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
