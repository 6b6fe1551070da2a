package com.garsadex.pocket.webapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garsadex.pocket.utils.UrlUtils;
import com.garsadex.procuratorate.R;

/**
 * Shows one light app page (a local package under file://, or a company page) in a
 * LightAppWebView with the JS bridge. Subclasses (WebBrowserActivity) replace the layout and the
 * set-up steps: parseIntent, getLayoutId, initViews, initData, run in that order from onCreate.
 */
public class LightAppActivity extends LightAppBaseActivity {
    /** The page to open. */
    public static final String EXTRA_URL = "extra_url";
    /** Older key of the page to open (local light app packages). */
    public static final String EXTRA_INFO_URL = "info_url";

    protected LightAppWebView webView;
    /** The page this screen was opened with. */
    protected String pageUrl;
    /** The page currently asked for. */
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pageUrl = intent.getStringExtra(EXTRA_URL);
            if (TextUtils.isEmpty(pageUrl)) {
                pageUrl = intent.getStringExtra(EXTRA_INFO_URL);
            }
        }
        url = pageUrl;
    }

    protected int getLayoutId() {
        return R.layout.activity_light_app;
    }

    protected void initViews() {
        webView = (LightAppWebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new BaseWebChromeClient(this));
        webView.setWebViewClient(new BridgeWebViewClient(this) {
            @Override
            protected boolean isWhiteListed(String url) {
                return isTrustedUrl(url);
            }
        });
    }

    protected void initData() {
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * Pages that get the JS bridge and the login ticket: local light app files and the company's
     * own pages.
     */
    protected boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if ("file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
            return true;
        }
        return UrlUtils.isCompanyUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
