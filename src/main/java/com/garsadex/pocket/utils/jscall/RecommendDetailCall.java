/*
 * Opens the recommendation view of the hosting WebBrowserActivity when the page sends the action
 * showRecommendDetail. It does nothing for any other action, a missing action or another kind of
 * context, and it never sends a reply to the page.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.ui.common.WebBrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 概述:推荐详情
 */
public class RecommendDetailCall extends BaseJsCall implements JsCallable {

    public RecommendDetailCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    protected String buildResult(Object result) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }

    @Override
    public void execute() {
        if (null != params) {
            try {
                String currentAction = null;
                if (params.has("action")) {
                    currentAction = params.getString("action");
                }

                // A request without action leaves currentAction null and is ignored here.
                if (currentAction != null && "showRecommendDetail".equals(currentAction)) {
                    if (context instanceof WebBrowserActivity) {
                        ((WebBrowserActivity) context).openRecommend();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
