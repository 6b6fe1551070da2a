package com.garsadex.pocket.webapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.statusbar.ImmersiveStatusBarUtil;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.UrlUtils;
import com.garsadex.pocket.utils.jscall.BaseJsCall;
import com.garsadex.pocket.utils.jscall.JsCallFactory;
import com.garsadex.pocket.utils.jscall.JsCallable;
import com.garsadex.pocket.webapp.resource.WebResourceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebViewClient extends WebViewClient {
    private final String TAG = "WebView";

    /**
     * In this class it is set only by onPageFinished for a whitelisted URL and cleared for other
     * URLs; it gates request interception and both bridge URLs.
     */
    protected boolean bridgeEnabled;

    /**
     * Set on each page start and cleared once sys:init is sent, so a repeated onPageFinished for
     * the same load does not send the init again.
     */
    private boolean pageStarted = false;
    /**
     * Last URL left for WebView to load itself, or the value given to setUrl.
     */
    private String pendingUrl;

    private Context context;

    public BridgeWebViewClient(Context ctx) {
        context = ctx;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
        // Every SSL error cancels the load; no certificate error is let through.
        handler.cancel();
    }

    private long pageStartTime;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStarted = true;
        // A non-whitelisted page turns the bridge off as soon as it starts; a whitelisted one
        // keeps the earlier state until onPageFinished sets it.
        if (!isWhiteListed(url)) {
            bridgeEnabled = false;
        }
        pageStartTime = System.currentTimeMillis();
        onLoadStart();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        System.out.println("[shouldInterceptRequest]" + url);
        if (bridgeEnabled) {
            // The view's context is cast to LightAppBaseActivity, so any other host type throws
            // ClassCastException here while the bridge is on.
            WebResourceHandler handler = AppRequestFactory.getInstance().createRequestHandler((LightAppBaseActivity) view.getContext(), url);
            return handler != null ? handler.createResponse() : super.shouldInterceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    public void onJsEvent(String evtName, String execCallback) {
        // override me
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The page navigates here to say its queue has messages; the app asks the page script to
        // run _fetchQueue and cancels the navigation.
        if (bridgeEnabled && "koudai://dispatch_message/".equals(url)) {
            view.loadUrl("javascript:KoudaiJSBridge._fetchQueue()");
            return true;
        }

        if (bridgeEnabled && url != null && url.startsWith("koudai://fetchQueue/")) {
            // The rest of the URL is Base64 text that decodes to a JSON array; each entry, read as
            // a string, is parsed as an object with func, params, __callback_id and __msg_type.
            String data = url.replace("koudai://fetchQueue/", "");

            byte[] decoded = Base64.decode(data, android.util.Base64.DEFAULT);
            String decodedData = new String(decoded);
            try {
                JSONArray arr = new JSONArray(decodedData);
                if (arr != null) {
                    List<CallRequest> list = new ArrayList<CallRequest>();
                    for (int i = 0, size = arr.length(); i < size; i++) {
                        CallRequest cp = new CallRequest();
                        String e = arr.getString(i);
                        JSONObject o = new JSONObject(e);
                        cp.func = o.getString("func");
                        cp.params = o.getString("params");
                        cp.callbackId = o.getString("__callback_id");
                        cp.msgType = o.getString("__msg_type");
                        list.add(cp);
                    }
                    // Calls start only after every entry parsed, so one bad entry or missing key
                    // drops the whole batch through the catch below.
                    for (CallRequest c : list) {
                        Caller caller = CallerFactory.getInstance().createCaller((LightAppBaseActivity) view.getContext(), c);
                        // The result can arrive on any thread, so the reply is posted to the UI
                        // thread for loadUrl; nothing is sent for a null result or once the
                        // activity is no longer alive.
                        caller.execute(new ResultCallback() {
                            @Override
                            public void onResult(final CallResult result) {
                                // 这是app反向调用web
                                if (CollectionUtils.isActivityAlive((Activity) view.getContext())) {
                                    if (result != null) {
                                        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.loadUrl(String.format("javascript:KoudaiJSBridge._handleMessageFromApp(%s)", result.toJsonString()));
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                AppLogger.error("webapp", e);
            }
            // The navigation is cancelled even when decoding or parsing fails.
            return true;
        }

        if (url != null && url.startsWith("moa://")) {
            JsCallable c = JsCallFactory.createCall(context, url, new BaseJsCall.JsCallback() {
                @Override
                public void onResult(String source, String data) {
                    onJsEvent(source, data);
                }
            });
            try {
                c.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // handleUri runs for any non-null URL, but the jump happens only when the context is also
        // a BaseFragmentActivity; otherwise the URL falls through to the checks below.
        if (url != null && new UriJumpHandler().handleUri(Uri.parse(url))
                && context instanceof BaseFragmentActivity) {
            new UriJumpHandler().jumpPending((BaseFragmentActivity) context);
            return true;
        }

        if (UrlUtils.isExternalUrl(url)) {
            UrlUtils.openExternalUrl(context, url);
            return true;
        } else if (UrlUtils.isSpecialUrl(url)) {
            UrlUtils.handleSpecialUrl(context, url);
            return true;
        } else {
            // Only this branch returns false, letting WebView load the URL itself after pendingUrl
            // records it and subclasses react in onPageReset.
            pendingUrl = url;
            onPageReset();
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs on every finished load, whitelisted or not.
        onLoadEnd();
        // Automatic image loading is switched on once a page finishes, whatever it was during the
        // load.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        if (pageStarted) {
            System.out.println("onPageFinished url = " + url);
            if (isWhiteListed(url)) {
                bridgeEnabled = true;
                // The bridge script is injected before the init event, so KoudaiJSBridge exists
                // when sys:init reaches it.
                injectAssetScript(view, "koudaiforandroid.js");

                JSONObject init = new JSONObject();
                try {
                    init.put("did", ApplicationUtils.getDid());
                    init.put("pid", ApplicationUtils.getServerId());
                    // When there is no current contact, username and mobile are sent as empty
                    // strings; otherwise they come from its name and jobNumber.
                    init.put("username", (ApplicationUtils.getCurrentContact() != null ? ApplicationUtils.getCurrentContact().name : ""));
                    init.put("mobile", (ApplicationUtils.getCurrentContact() != null ? ApplicationUtils.getCurrentContact().jobNumber : ""));
                    init.put("company", ApplicationUtils.getCompanyName());
                    init.put("fullScreen", ImmersiveStatusBarUtil.isSupported());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With msgType event, toJsonString writes __eventname sys:init and no callback id.
                CallResult result = new CallResult();
                result.success = true;
                result.msgType = "event";
                result.eventName = "sys:init";
                result.params = init.toString();
                view.loadUrl(String.format("javascript:KoudaiJSBridge._handleMessageFromApp(%s)", result.toJsonString()));
                pageStarted = false;
            } else {
                bridgeEnabled = false;
            }
        }
        try {
            // _onAppReady is called after every finished load; the catch keeps a failure from
            // skipping super.onPageFinished.
            view.loadUrl("javascript:_onAppReady()");//调用JS
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPageFinished(view, url);
    }

    // 处理“表单重复提交”问题
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // The form is resent every time WebView asks, without prompting the user.
        resend.sendToTarget();
    }

    public void setUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    private void injectAssetScript(WebView view, String script) {
        InputStream inputStream = null;
        try {
            inputStream = view.getContext().getAssets().open(script);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The script is Base64-encoded here and decoded by window.atob in the page, so its
            // quotes and line breaks cannot break the javascript: URL; NO_WRAP keeps the encoded
            // text on one line.
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + Base64.encodeToString(buffer,
                    Base64.NO_WRAP) + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onLoadStart() {
    }

    protected void onPageReset() {
    }

    protected void onLoadEnd() {
    }

    /**
     * The base version accepts every URL, so the bridge turns on for every page unless a subclass
     * narrows this.
     */
    protected boolean isWhiteListed(String url) {
        return true;
    }
}
