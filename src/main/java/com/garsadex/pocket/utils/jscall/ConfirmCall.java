/*
 * Shows the request's title and message in a dialog that cannot be cancelled, and answers through
 * onResult only from the confirm button; the result text and callback name come from AlertCall,
 * since this class does not override them.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "confirm": like {@link AlertCall} with a cancel button; only the confirm button answers the page
 * (with the request's callbackData).
 */
public class ConfirmCall extends AlertCall {

    public ConfirmCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {
        try {
            // If data, title or msg is missing, a JSONException is thrown here; the catch only
            // prints the trace, so no dialog shows and the page gets no answer.
            JSONObject data = params.getJSONObject("data");
            String title = data.getString("title");
            String msg = data.getString("msg");
            // Without callbackData, the answer is an empty string.
            final String callbackData = params.has("callbackData") ? params.getString("callbackData") : "";
            MoaAlertDialog dialog = new MoaAlertDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResult(callbackData);
                }
            });
            dialog.showDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
