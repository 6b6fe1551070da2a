/*
 * Handles the newActive bridge action by reading url and title from the request's data object.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NewActiveCall extends BaseJsCall implements JsCallable {

	public NewActiveCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			// If the data, url or title key is missing, a JSONException is thrown, caught and
			// printed.
			JSONObject data = params.getJSONObject("data");
			String url = data.getString("url");
			String title = data.getString("title");
			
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
