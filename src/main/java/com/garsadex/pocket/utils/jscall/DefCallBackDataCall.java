/*
 * execute passes the raw defCallBackData value to onResult, buildResult renders it as text, and
 * getCallbackName reads the page function from appCallBack.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any other action that carries "defCallBackData": the page's appCallBack is answered at once
 * with that data.
 */
public class DefCallBackDataCall extends BaseJsCall implements JsCallable {

	public DefCallBackDataCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		onResult(params.opt("defCallBackData"));
	}

	@Override
	protected String buildResult(Object result) {
		// A missing defCallBackData gives null from opt, which is rendered as ''.
		if (result == null) {
			return "''";
		}
		// Objects and arrays go out as unquoted JSON text; anything else is quoted, so the number
		// 5 becomes "5".
		if (result instanceof JSONObject || result instanceof org.json.JSONArray) {
			return result.toString();
		}
		return JSONObject.quote(result.toString());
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
