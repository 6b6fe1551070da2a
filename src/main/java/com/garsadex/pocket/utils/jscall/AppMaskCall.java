/*
 * Handles the appmask bridge action by passing the request's data string to setMask on the hosting
 * WorkFlowWebViewActivity. With any other context, or with null params, it does nothing.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMaskCall extends BaseJsCall implements JsCallable {

	public AppMaskCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			if(params!=null&&context instanceof WorkFlowWebViewActivity) {
				// If the data key is missing or can't be converted, getString throws a
				// JSONException that is caught below, so setMask is not called.
				String data = params.getString("data");
				WorkFlowWebViewActivity a = (WorkFlowWebViewActivity)context;
				a.setMask(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String buildResult(Object obj) {
		// This method and getCallbackName both return null, so this action produces no result text
		// and no callback name.
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}
}
