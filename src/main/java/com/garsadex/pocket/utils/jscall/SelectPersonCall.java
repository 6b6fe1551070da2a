/*
 * Lets web content pick a contact natively. execute opens SelectContactActivity for a result,
 * passing a title and a tip. buildResult later turns the chosen Contact into JSON text for the
 * callback named by appCallBack.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.garsadex.pocket.workflow.common.SelectContactActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonCall extends BaseJsCall implements JsCallable {

	/**
	 * Both fields are set in execute and read later by getCallbackName and buildResult, so execute
	 * must run first.
	 */
	private String callbackName;
	private String companyId;

	public SelectPersonCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			if (params != null) {
				callbackName = params.getString("appCallBack");
				// These are assigned before data is read, so they survive a missing data object,
				// although that exception still stops the picker from opening.
				companyId = params.getString("cmpId");
				JSONObject dataObj = params.getJSONObject("data");
				String tilte = dataObj.getString("title");
				String tip = dataObj.getString("tip");
				String type= dataObj.getString("value");
				if (context instanceof WorkFlowWebViewActivity) {
					WorkFlowWebViewActivity a = (WorkFlowWebViewActivity) context;
					Intent intent = new Intent(a, SelectContactActivity.class);
					intent.putExtra("extra_title", tilte);
					intent.putExtra("extra_task_name", tip);
					// The selection comes back to the activity under request code 6.
					a.startActivityForResult(intent, 6);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String buildResult(Object obj) {
		String result = null;
		// Any non-Contact argument, including null, yields a null result. For a Contact with name
		// N and server id S, and companyId c1, the output holds cmpId c1 plus a data object with
		// text N and value S.
		if (obj instanceof Contact) {
			Contact c = (Contact) obj;
			if (c != null) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("text", c.getName());
				dataMap.put("value", c.getServerId());

				Map<String, Object> resultData = new HashMap<String, Object>();
				resultData.put("cmpId", companyId);
				resultData.put("data", dataMap);
				Gson gson = new Gson();
				result = gson.toJson(resultData);
			}
		}
		return result;
	}

	@Override
	protected String getCallbackName() {
		return callbackName;
	}

}
