/*
 * Closes the hosting screen when the context is an Activity; with any other context nothing
 * happens.
 */
package com.garsadex.pocket.utils.jscall;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * "exitProcess": the page is done; its screen closes.
 */
public class ExitProcessCall extends BaseJsCall implements JsCallable {

	public ExitProcessCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	@Override
	protected String buildResult(Object obj) {
		// Both hooks give nothing, and execute never calls onResult, so the page gets nothing
		// back.
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}
}
