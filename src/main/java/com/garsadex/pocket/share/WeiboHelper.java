/*
 * Callbacks a Weibo share screen forwards: new intents and authorisation results.
 */
package com.garsadex.pocket.share;

import android.content.Intent;

/** 微博分享界面要转给分享工具的回调。 */
public interface WeiboHelper {

    void handleIntent(Intent intent);

    void onAuthActivityResult(int requestCode, int resultCode, Intent data);
}
