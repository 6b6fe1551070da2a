// Stands in for com.bricolsoftconsulting.webview.WebViewEx (a WebView subclass from a library no
// registry serves). It is the platform WebView under that name.
package com.bricolsoftconsulting.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
