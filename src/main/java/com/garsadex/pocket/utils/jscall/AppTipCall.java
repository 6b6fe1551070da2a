/*
 * Handles the apptip bridge action by showing the request's data string in the hosting
 * WorkFlowWebViewActivity. While the loading dialog is up the string becomes its message;
 * otherwise it appears as a centred toast.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTipCall extends BaseJsCall implements JsCallable{

	public AppTipCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			if(params!=null) {
				if(context instanceof WorkFlowWebViewActivity) {
					String data = params.getString("data");
					WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity)context;
					// The check runs on every call, so a tip that arrives while loading replaces
					// the loading text, and the toast is used only when no loading dialog is
					// showing.
					if (activity.isLoadingShowing()) {
						activity.updateLoadingMessage(data);
					} else {
						activity.showCenterToast(data);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String buildResult(Object obj) {
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}
}
