package com.garsadex.pocket.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView set up for light apps: JavaScript and DOM storage on (the JS bridge needs them), local
 * files readable (light apps are unpacked to local storage), zoom controls hidden.
 */
public class LightAppWebView extends WebView {

    public LightAppWebView(Context context) {
        super(context);
        init();
    }

    public LightAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightAppWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Images are loaded after the text; BridgeWebViewClient.onPageFinished turns them on.
        settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }
}
