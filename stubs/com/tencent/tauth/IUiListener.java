// Stands in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry
// serves. QQ is treated as not installed: shares end with an error through the listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
