package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONObject;

/**
 * "isready": the page has finished preparing itself; its loading progress is taken away as for
 * {@link UnmaskCall}.
 */
public class IsReadyCall extends UnmaskCall {

	public IsReadyCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}
}
