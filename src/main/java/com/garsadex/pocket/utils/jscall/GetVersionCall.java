/*
 * Answers the page with the version name that ActivityUtils gives for the context, quoted as a
 * string, or '' when that name is null. The function to call is the request's appCallBack.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.utils.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getVersion": answers the page's appCallBack with the app's version name.
 */
public class GetVersionCall extends BaseJsCall implements JsCallable {

	public GetVersionCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		onResult(ActivityUtils.getVersionName(context));
	}

	@Override
	protected String buildResult(Object result) {
		return result == null ? "''" : JSONObject.quote(result.toString());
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
