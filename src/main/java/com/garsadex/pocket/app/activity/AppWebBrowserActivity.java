/*
 * Opens an app's web page whose address is fetched from the server by app id. parseIntent reads
 * the id before the page loads. loadInitialPage asks the app center for the URL and query, joins
 * them, passes the result through appendRedirectTicket, and loads it in the web view on the UI
 * thread. A missing id or a failed fetch goes to showError, which marks the page as failed and
 * shows a hint view; tapping that hint runs loadInitialPage again.
 */
package com.garsadex.pocket.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.garsadex.pocket.app.data.AppKeyValue;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

public class AppWebBrowserActivity extends WebBrowserActivity {

    private long appId;

    @Override
    protected void parseIntent() {
        super.parseIntent();
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no id was passed; loadInitialPage checks for that value.
            appId = intent.getLongExtra("key_app_id", -1);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.hideRightItem(0);
        // Caching is turned off so each load comes from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void loadInitialPage() {
        if (appId != -1) {
            /* 设置进度圈圈转转转... */
            titleBar.showProgress();
            AppCenterService.fetchAppAsync(appId, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    // Nothing is done if the activity is finishing or no callback info arrives.
                    if (!isFinishing() && callbackInfo != null) {
                        if (!callbackInfo.error) {
                            AppKeyValue keyValue = (AppKeyValue) callbackInfo.data;
                            if (keyValue != null) {
                                // The key holds the base URL and the value holds extra query
                                // parameters.
                                String appUrl = keyValue.key;
                                String value = keyValue.value;
                                String tempLog = null;
                                if (!TextUtils.isEmpty(appUrl)) {
                                    if (!TextUtils.isEmpty(value)) {
                                        // Joins with "&" if the URL already has a query, else with
                                        // "?". Key page?a=1 with value b=2 gives page?a=1&b=2; key
                                        // page gives page?b=2.
                                        if (appUrl.contains("?")) {
                                            appUrl = appUrl + "&" + value;
                                        } else {
                                            appUrl = appUrl + "?" + value;
                                        }
                                    }
                                    tempLog = "url is " + appUrl;
                                } else {
                                    tempLog = "url is null";
                                }
                                AppLogger.info("WebBrowserActivity", tempLog);
                                // An empty URL is still passed on; only the log text differs.
                                url = appendRedirectTicket(appUrl);
                                webClient.setUrl(url);
                                // The callback's thread is not assumed, so the load is posted to
                                // the UI thread.
                                FragmentUtils.runOnUiThread(AppWebBrowserActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(url);
                                    }
                                });
                            }
                        } else {
                            showError(callbackInfo.errorCode);
                        }
                    }
                }
            });
        } else {
            AppLogger.info("WebBrowserActivity", "[initData]appId is -1");
            // Without an app id, error code 7 is reported.
            showError(7);
        }
    }

    /**
     * Runs its work on the UI thread. Every error stops the load, hides progress and shows the
     * retry hint, but only codes 9, 3 and 4 also raise a toast.
     */
    private void showError(final int errorCode) {
        AppLogger.info("WebBrowserActivity", "[dealWithError]error code is : " + errorCode);
        FragmentUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                titleBar.setCenterItemResource(R.string.load_failed);
                titleBar.hideProgress();
                webView.stopLoading();
                loadHintView.setVisibility(View.VISIBLE);
                if (errorCode == 9 || errorCode == 3 || errorCode == 4) {
                    new ErrorMessages().showErrorToast(AppWebBrowserActivity.this, errorCode);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_touch_to_load:
                // Hides the hint and repeats the whole fetch of the app URL, not just a web view
                // reload.
                loadHintView.setVisibility(View.INVISIBLE);
                loadInitialPage();
                break;

            default:
                break;
        }
    }

}
