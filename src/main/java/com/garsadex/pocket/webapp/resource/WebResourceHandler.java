/*
 * Base for handlers that build a web resource response from the hosting activity and a map of
 * request parameters.
 */
package com.garsadex.pocket.webapp.resource;

import android.webkit.WebResourceResponse;

import com.garsadex.pocket.webapp.LightAppBaseActivity;

import java.util.Map;

public abstract class WebResourceHandler {
    private Map<String, String> params;
    private LightAppBaseActivity activity;

    protected WebResourceHandler(LightAppBaseActivity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    public abstract WebResourceResponse createResponse();

    public String getParam(String key) {
        // Returns null for an absent key; params must not be null.
        return params.get(key);
    }

    protected LightAppBaseActivity getActivity() {
        return activity;
    }
}
