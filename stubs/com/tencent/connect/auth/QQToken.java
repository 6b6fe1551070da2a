// Stands in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry
// serves. QQ is treated as not installed: shares end with an error through the listener.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
