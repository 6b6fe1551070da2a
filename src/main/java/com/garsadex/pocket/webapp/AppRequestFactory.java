/*
 * Maps a URL requested by a page to a resource handler: only a URL with scheme koudai and host
 * getfile gets an ImageResourceHandler, built from its hash, userid, groupid and isOrigin query
 * parameters. Every other URL, and any exception while parsing, yields null. One lazily created
 * instance is shared through getInstance.
 */
package com.garsadex.pocket.webapp;

import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.pocket.webapp.resource.ImageResourceHandler;
import com.garsadex.pocket.webapp.resource.WebResourceHandler;

import java.util.HashMap;
import java.util.Map;

public class AppRequestFactory {
    private AppRequestFactory() {
    }

    private static AppRequestFactory instance;

    public static AppRequestFactory getInstance() {
        // The outer check skips locking once the instance exists; the inner check keeps two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (AppRequestFactory.class) {
                if (instance == null) {
                    instance = new AppRequestFactory();
                }
            }
        }
        return instance;
    }

    public WebResourceHandler createRequestHandler(LightAppBaseActivity ctx, String url) {
        try {

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equals("koudai")) {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host) && host.equals("getfile")) {
                    // A query parameter absent from the URL is stored as null under its key, so
                    // the handler always receives all four keys.
                    Map<String, String> params = new HashMap<>();
                    params.put("hash", uri.getQueryParameter("hash"));
                    params.put("userid", uri.getQueryParameter("userid"));
                    params.put("groupid", uri.getQueryParameter("groupid"));
                    params.put("isOrigin", uri.getQueryParameter("isOrigin"));
                    return new ImageResourceHandler(ctx, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null makes BridgeWebViewClient fall back to the WebView's normal loading for this URL.
        return null;
    }
}
