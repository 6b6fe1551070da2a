package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONObject;

/**
 * "getHandOverPerson": the page asks for the person to hand a task over to; picked and answered
 * as in {@link SelectPersonCall}.
 */
public class GetHandOverPersonCall extends SelectPersonCall {

	public GetHandOverPersonCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}
}
