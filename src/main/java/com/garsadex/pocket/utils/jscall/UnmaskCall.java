/*
 * On a workflow web page screen, posts dismissProgress to the UI thread; any other context is left
 * alone. The page gets no answer, because both result hooks return null.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import org.json.JSONObject;

/**
 * "unmask": the page no longer needs the screen covered; the workflow page's progress goes away.
 */
public class UnmaskCall extends BaseJsCall implements JsCallable {

	public UnmaskCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		if (context instanceof WorkFlowWebViewActivity) {
			final WorkFlowWebViewActivity a = (WorkFlowWebViewActivity) context;
			// Posting keeps the view change on the UI thread, whichever thread calls execute.
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					a.dismissProgress();
				}
			});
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
