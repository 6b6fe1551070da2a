// Stands in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry serves. Weibo is
// treated as not installed: sign-in fails and nothing is shared.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
