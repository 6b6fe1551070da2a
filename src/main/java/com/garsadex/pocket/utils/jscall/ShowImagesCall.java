/*
 * Opens the image viewer on a list of image paths from the page, starting at index curidx. Both
 * curidx and data are required; a missing one throws JSONException, which ends the call without
 * opening anything. The viewer is started only when the context is a WorkFlowWebViewActivity, and
 * no reply is sent.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImagesCall extends BaseJsCall implements JsCallable {

    public ShowImagesCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {
        try {
            if (params != null) {
                int curidx = params.getInt("curidx");
                JSONArray jsonArray = params.getJSONArray("data");
                ArrayList<String> paths = new ArrayList<String>();
                // Each array entry is read as a string, so paths keeps the page's order and curidx
                // refers to a position in it.
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    String value = jsonArray.getString(i);
                    paths.add(value);
                }

                if (context instanceof WorkFlowWebViewActivity) {
                    WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity) context;
                    AppRouter.MiscIntents.startImageShow(activity, paths, true, curidx);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object result) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }
}
