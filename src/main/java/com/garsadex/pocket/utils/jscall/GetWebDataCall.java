package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getWebData": the page asks for the workflow it shows; the appCallBack gets the workflow entity
 * of the screen as JSON.
 */
public class GetWebDataCall extends BaseJsCall implements JsCallable {

	public GetWebDataCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		if (context instanceof WorkFlowWebViewActivity) {
			onResult(((WorkFlowWebViewActivity) context).getWorkflowEntity());
		}
	}

	@Override
	protected String buildResult(Object result) {
		return result == null ? "''" : new Gson().toJson(result);
	}

	@Override
	protected String getCallbackName() {
		try {
			return params.getString("appCallBack");
		} catch (JSONException e) {
			return "";
		}
	}
}
