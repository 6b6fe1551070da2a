// Stands in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry
// serves. QQ is treated as not installed: shares end with an error through the listener.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {
    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ未安装", null));
        }
    }
}
