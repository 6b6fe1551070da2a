/*
 * Sets the centre text of the hosting WorkFlowWebViewActivity's title bar to the request's data
 * string.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTitleCall extends BaseJsCall implements JsCallable {

	public SetTitleCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			// The title is read before the context check, so a missing data key is caught and
			// printed for any context, and the title stays as it was.
			String title = params.getString("data");
			if(context instanceof WorkFlowWebViewActivity ) {
				WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity)context;
				TitleBar titleBar = activity.getTitleBar();
				// On a screen without a title bar, the request is simply ignored.
				if(titleBar!=null) {
					titleBar.setCenterText(title);
				}
			}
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
