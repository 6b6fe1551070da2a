/*
 * Sends workflow requests, each built on an HttpAsyncThread.Builder with a URL, a method,
 * parameters or a body, and a callback. postProcessAction and searchWorkflow call start and hand
 * the outcome to a callback. getActsByProcId2 and isCounterSignEnabled call runSync instead and
 * read a holder, filled by the callback, right afterwards. The three private helpers are used for
 * the responses: parse turns the text into an object, isSuccess checks the "success" flag and
 * string reads "msg".
 */
package com.garsadex.pocket.workflow.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.ApprovalStepData;
import com.garsadex.pocket.workflow.entity.SearchResult;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Requests to the workflow platform that are not tied to one screen. They go through
 * HttpAsyncThread, that is through WORKFLOW_PROXY; the platform answers JSON with "success",
 * "msg" and "data".
 */
public class WorkflowHttpService {

	private static final String TAG = "WorkflowHttpService";

	/** Recounts the untreated approvals, off the calling thread. */
	public static void startUnTreatSync() {
		// Each call starts a new thread, so the cache count runs apart from the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new UnTreatWorkflowSync().sync();
			}
		}, "workflow-untreat").start();
	}

	/**
	 * Uploads the signature picture of an approval; FileNetService then posts an
	 * UploadSignImageEvent with req.
	 */
	public void uploadAttachments(UploadSignImageReq req) {
		// The set holds at most one upload; when req.uploadInfo is null, an empty set is still
		// passed along with req.
		Set<UploadInfo> uploads = new LinkedHashSet<UploadInfo>();
		if (req.uploadInfo != null) {
			uploads.add(req.uploadInfo);
		}
		FileNetService.getInstance().uploadFiles(uploads, req);
	}

	/** Adds the persons pids as approvers (add-sign) of the process; reimburse marks a reimbursement. */
	public static void postProcessAction(String processInstanceId, List<Long> pids, boolean reimburse,
			HttpAsyncThread.Callback callback) {
		JsonObject body = new JsonObject();
		body.addProperty("processId", processInstanceId);
		JsonArray users = new JsonArray();
		if (pids != null) {
			for (Long pid : pids) {
				// Ids are sent as strings: pids [12, 34] become "users":["12","34"], and a null
				// element becomes "null".
				users.add(String.valueOf(pid));
			}
		}
		body.add("users", users);
		// The flag is sent as the number 1 or 0, not as a JSON boolean.
		body.addProperty("reimburse", reimburse ? 1 : 0);
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.addApprovalUserUrl());
		builder.setMethod(HttpAsyncThread.Method.JSON);
		builder.setPostBody(body.toString());
		builder.setCallback(callback);
		// start returns at once; the callback gets the response later.
		builder.start();
	}

	/** The steps of the process procId, read on the calling thread. */
	public static CallbackInfo getActsByProcId2(String procId) {
		// The callback fills this holder; it is final so the anonymous class can capture it.
		final CallbackInfo<ApprovalStepData> info = new CallbackInfo<ApprovalStepData>();
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.getActsByProcIdUrl());
		builder.setMethod(HttpAsyncThread.Method.GET);
		builder.addParam("processId", procId);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				JsonObject object = parse(result);
				// An empty or unparseable body, success not true, or data that is not an array all
				// set error and leave dataList null.
				if (object == null || !isSuccess(object) || !object.has("data") || !object.get("data").isJsonArray()) {
					info.error = true;
					return;
				}
				info.dataList = new Gson().fromJson(object.get("data"), new TypeToken<List<ApprovalStepData>>() {
				}.getType());
			}
		});
		// The holder is read right after this call, so the code relies on the callback having run
		// by then.
		builder.runSync();
		// When the callback filled neither field, the caller gets an empty list instead of null,
		// with error still false.
		if (info.dataList == null && !info.error) {
			info.dataList = new ArrayList<ApprovalStepData>();
		}
		return info;
	}

	/** Searches the user's approvals for keyword, a page of limit items from cursor. */
	public void searchWorkflow(long cursor, String keyword, int type, int limit, final LoadCallback<SearchResult> callback) {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.appendAuthParams("srv.action?method=searchProcessForPhone&v=32"));
		builder.setMethod(HttpAsyncThread.Method.GET);
		builder.addParam("keyword", keyword);
		builder.addParam("first", cursor);
		builder.addParam("type", type);
		builder.addParam("maxRecord", limit);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				JsonObject object = parse(result);
				if (object == null || !isSuccess(object)) {
					// The error code is always -1; the message is null when the body could not be
					// parsed.
					callback.onError(-1, object == null ? null : string(object, "msg"));
					return;
				}
				// Without a "data" key, the whole object is read as the result.
				JsonElement data = object.has("data") ? object.get("data") : object;
				SearchResult searchResult = new Gson().fromJson(data, SearchResult.class);
				// Gson returns null for a JSON null, which becomes an empty SearchResult, so
				// onSuccess never gets null.
				callback.onSuccess(searchResult == null ? new SearchResult() : searchResult);
			}
		});
		builder.start();
	}

	/** Whether approvers may be added to a running approval (the platform's add-sign switch). */
	public boolean isCounterSignEnabled() {
		// A one-element array lets the callback set the result through a captured final reference.
		final boolean[] enabled = { false };
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.appendAuthParams("srv.action?method=getAddApprovalConfig&v=32"));
		builder.setMethod(HttpAsyncThread.Method.GET);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				JsonObject object = parse(result);
				if (object != null && isSuccess(object) && object.has("data") && object.get("data").isJsonObject()) {
					JsonObject data = object.getAsJsonObject("data");
					// Only the value "1" enables adding approvers. The number 1 also reads as "1";
					// a missing key or any other value gives false.
					enabled[0] = data.has("addApproval") && "1".equals(data.get("addApproval").getAsString());
				}
			}
		});
		builder.runSync();
		// Stays false when the request fails or the answer is not a success.
		return enabled[0];
	}

	private static JsonObject parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Malformed JSON throws and is logged below; a valid body that is not an object, such
			// as an array, also gives null.
			JsonElement element = new JsonParser().parse(json);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			AppLogger.error(TAG, "bad response: " + e);
			return null;
		}
	}

	private static boolean isSuccess(JsonObject object) {
		// A missing or JSON-null "success" counts as failure.
		return object.has("success") && !object.get("success").isJsonNull() && object.get("success").getAsBoolean();
	}

	private static String string(JsonObject object, String key) {
		// Gives null for a missing key or a JSON null.
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}
}
