/*
 * Forwards the page's title to the callback under the fixed name setShareTitle, bypassing
 * buildResult and getCallbackName, so the title reaches the callback unquoted. Without a title key
 * or a callback nothing happens, and any Exception or Error raised on the way is only printed.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONObject;

public class ShareTitleCall extends BaseJsCall implements JsCallable {


    public ShareTitleCall(Context context, JSONObject params, JsCallback callback) {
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
                if (params.has("title")) {
                    String title = params.getString("title");

                    if (callback != null) {
                        callback.onResult("setShareTitle", title);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

    }
}
