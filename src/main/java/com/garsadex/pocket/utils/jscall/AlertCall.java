/*
 * Shows a non-cancelable alert built from the request's data.title and data.msg, and answers the
 * page only when its positive button is tapped, passing back the optional callbackData string.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertCall extends BaseJsCall implements JsCallable {

    public AlertCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {
        try {
            JSONObject alertData = params.getJSONObject("data");
            String title = alertData.getString("title");
            String msg = alertData.getString("msg");
            // callbackData falls back to an empty string, but title and msg are required; a
            // missing one throws into the catch below, so no dialog appears and no reply is sent.
            String callbackData = params.has("callbackData") ? params.getString("callbackData") : "";
            final String data = callbackData;
            final MoaAlertDialog dialog = new com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog
                    .Builder(context)
                    .setTitle(title).setMessage(msg).setCancelable(false).create();
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResult(data);
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object result) {

        // Turns the value into a quoted, escaped string literal, so abc becomes "abc"; null
        // becomes two single quotes.
        return result == null ? "''" : JSONObject.quote(result.toString());
    }

    @Override
    protected String getCallbackName() {
        String name = "";
        try {
            name = params.getString("appCallBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
}
