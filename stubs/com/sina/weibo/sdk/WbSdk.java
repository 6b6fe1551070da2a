// Stands in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry serves. Weibo is
// treated as not installed: sign-in fails and nothing is shared.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
