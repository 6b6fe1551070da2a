// Stands in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry
// serves. QQ is treated as not installed: shares end with an error through the listener.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
