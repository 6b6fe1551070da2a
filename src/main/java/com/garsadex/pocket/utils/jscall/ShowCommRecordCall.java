/*
 * Ignores its params and asks MainIntentManager to start its launch flow from the current context.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.main.MainIntentManager;

import org.json.JSONObject;

public class ShowCommRecordCall extends BaseJsCall implements JsCallable {

	public ShowCommRecordCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		// A new manager is created on every call, and nothing is kept on this object.
		new MainIntentManager().startLaunchFromContext(context);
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
