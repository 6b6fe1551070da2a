/*
 * Opens the share dialog of the hosting WebBrowserActivity, using a logo and a title taken from
 * the request.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.ui.common.WebBrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWebpageCall extends BaseJsCall implements JsCallable{

	public ShareWebpageCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	protected String buildResult(Object obj) {
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}

	@Override
	public void execute() {
		if(params!=null) {
			try {				
				// The action is checked again here, so the dialog opens only for "shareWebpage"
				// even if this class is built from some other payload.
				String action = params.has("action")?params.getString("action"):null;
				if(action!= null) {
					if("shareWebpage".equals(action)) {
						// logo and title are optional: an absent key becomes null and is passed to
						// the dialog as null.
						String logo = params.has("logo")?params.getString("logo"):null;
						String content = params.has("title")?params.getString("title"):null;
						Context ctx = context;
						if(ctx instanceof WebBrowserActivity) {
							((WebBrowserActivity)ctx).showShareDialog(logo, content,true);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
