/*
 * Starts the built-in approval process for creating a cloud-disk folder group, using a
 * CloudFileGroupEntity passed in the intent. Tapping the permission view's button fetches the
 * process definition with a GET request. On success the response is kept in processData and
 * submitWorkflow runs, where canSubmit turns the definition's view items and the entity into
 * startRequestParams and formParams before WorkflowHttpSender posts them. startCallback then reads
 * the StartProcessResp and, on success, opens the apply-finished screen and closes this one. A
 * separate background task looks up the folder administrator so the permission view's hint can
 * name that person.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import org.apache.http.ParseException;

/**
 * 新建文件夹的流程审批
 */
public class ApplyCloudFileGroupActivity extends BuiltinBaseActivity {

	private static final String logTag = ApplyCloudFileGroupActivity.class.getSimpleName();

	/**
	 * 流程权限
	 */
	protected PublicUnModifyPermissionView permissionView;

	/**
	 * 上传的数据
	 */
	protected JsonObject startRequestParams = new JsonObject();
	/**
	 * 上传的表单数据
	 */
	protected JsonObject formParams = new JsonObject();

	/**
	 * Parcelable read from the "data" extra. canSubmit stops with a toast when it is null and a
	 * "name" view item exists; otherwise its groupName and three member lists are copied into
	 * formParams.
	 */
	private CloudFileGroupEntity fileGroupEntity;// 数据实体
	/**
	 * 文件夹的权限管理员
	 */
	private String adminName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_cloud_filegroup_activity);

		// Default tip name, replaced in readIntentExtras by the "data_admin_name" extra, which may be null
		// if the caller did not pass it.
		adminName = getString(R.string.admin);

		initTitleBar();
		// 接收数据
		readIntentExtras();
		// initViews reads adminName, so it must follow readIntentExtras. If the caller did not
		// pass data_admin_name, adminName is null, and neither the hint nor the admin lookup is
		// set up.
		initViews();

	}

	/**
	 * 初始化Titlebar
	 */
	protected void initTitleBar() {
		// The left back button closes the screen. The right text item calls submitWorkflow
		// directly, without the process-definition request that the permission button makes first.
		titleBar = TitleBar.create(this, this, this, this, R.string.expenses_apply_start, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					finish();
					break;
				case R.id.view_title_right:
					submitWorkflow();
					break;
				default:
					break;
				}

			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		// Hides the right finish item at index 0, which leaves the permission view's button as the
		// visible way to submit.
		titleBar.hideRightItem(0);

	}

	/**
	 * 接收数据
	 */
	@Override
	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Both ids get the fixed new-folder process id. requestProcessDefine sends taskId as
			// processDefineId, and canSubmit sends it again in startRequestParams.
			requestData.taskId = Long.parseLong("-25");// 新建文件夹的流程id为-25
			requestData.processId = Long.parseLong("-25");
			if (intent.hasExtra("extra_workflow_task_id")) {
				String taskId = intent.getStringExtra("extra_workflow_task_id");
				// The caller's task id is kept in remark and later sent as taskInstId, but only
				// when it is non-empty.
				requestData.remark = taskId;
			}
			fileGroupEntity = intent.getParcelableExtra("data");

			// status 1 is what requestProcessDefine sends as isNeedExtInfo.
			requestData.status = 1;
			adminName = intent.getStringExtra("data_admin_name");

		}
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void initViews() {
		permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
		permissionView.setBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress is shown before the definition request. On success submitWorkflow runs
				// with the fresh processData; on error onRefresh is called and a failure toast is
				// shown.
				showProgress(R.string.commiting);
				requestProcessDefine(ApplyCloudFileGroupActivity.this, requestData, new LoadCallback<JsonObject>() {

					@Override
					public void onSuccess(JsonObject t) {
						processData = t;
						submitWorkflow();
					}

					@Override
					public void onError(int status, String message) {
						onRefresh();
						showCenterToastById(R.string.action_fail);
					}
				});

			}
		});

		if (!TextUtils.isEmpty(adminName)) {
			// The hint first uses the name from the intent, then is replaced by the looked-up
			// administrator's name if the background lookup finds one.
			permissionView.setHintText(getString(R.string.submit_apply_desc, adminName));
			BackgroundTask2 task2 = new BackgroundTask2() {

				@Override
				protected Object doInBackground(Object[] params) {
					return loadAdmin((Object[]) params);
				}

				@Override
				protected void onPostExecute(Object t) {
					showAdmin((Contact) t);
				}

				protected Contact loadAdmin(Object... params) {
					Contact mAdmin = null;

					try {
						// Prefers the holder of the cloud-disk-group management privilege and
						// falls back to the contact store's admin. Any exception yields null,
						// which leaves the existing hint unchanged.
						mAdmin = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_CLOUDDISKGROUP);
						AppLogger.info(logTag, "MpService.getVerifier----->mAdmin=" + mAdmin);
						if (mAdmin == null) {
							mAdmin = new ContactDaoImpl().findAdmin();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mAdmin = null;
					}
					return mAdmin;
				}

				protected void showAdmin(Contact mAdmin) {
					// The lookup finishes at some later time, so a result that arrives while the
					// screen is finishing or destroyed is dropped before any view is touched.
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					if (mAdmin != null) {
						adminName = mAdmin.getName();
						permissionView.setHintText(getString(R.string.submit_apply_desc, adminName));
					}
				}
			};
			task2.execute();
		}
	}

	/**
	 * Fetches the process view definition for workflowRequestData.taskId, sending status as
	 * isNeedExtInfo and permType 25, and reports the parsed JSON object to callback. An empty body
	 * calls onError(-1, "") straight from the HTTP callback, while a non-empty body is parsed
	 * inside runOnUiThread. A body whose success is false reports its msg, and any parse or
	 * missing-field exception reports an empty message.
	 */
	public void requestProcessDefine(final BaseFragmentActivity activity, final ProcessOperationRequest workflowRequestData,
			final LoadCallback callback) {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadProcessViewUrl());
		builder.addParam("processDefineId", workflowRequestData.taskId);
		builder.addParam("isNeedExtInfo", workflowRequestData.status);
		builder.addParam("permType", "25");// "25":表示为新建文件夹的权限
		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(final String s) {
				AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + s);
				// Nothing is reported once the activity is finishing or destroyed, so the callback
				// does not run against a closed screen.
				if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
					return;
				}
				if (TextUtils.isEmpty(s)) {
					callback.onError(-1, "");
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!TextUtils.isEmpty(s)) {
								try {
									JsonElement element = new JsonParser().parse(s);
									JsonObject object = element.getAsJsonObject();
									if (object.has("addApproval")) {
										// approvalMode is recorded whenever addApproval is
										// present, even when success turns out to be false.
										approvalMode = object.get("addApproval").getAsInt();
									}
									// A response without a success field throws here and falls
									// into the catch, which reports onError(-1, "").
									if (object.get("success").getAsBoolean()) {
										callback.onSuccess(object);
									} else {
										callback.onError(-1, object.get("msg").getAsString());
									}
								} catch (Exception e) {
									e.printStackTrace();
									callback.onError(-1, "");
								}
							}
						}
					});
				}
			}
		});
		builder.start();
	}

	/**
	 * Shared handler for the start-process request sent by submitWorkflow. Both of its callbacks
	 * post to the UI thread before touching views.
	 */
	private HttpAsyncThread.HttpCallback startCallback = new HttpAsyncThread.HttpCallback() {

		@Override
		public void onStart() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgress(R.string.commiting);
				}
			});

		}

		@Override
		public void onFinish(final String result) {
			AppLogger.info("StartProcessResp", "StartProcessResp=" + result);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(result)) {
						StartProcessResp resp;
						try {
							resp = new Gson().fromJson(result, StartProcessResp.class);
							// 执行成功
							if (resp != null && resp.success) {
								// On success the finished screen gets the new task and process
								// instance ids plus processData's defineOrgin. This screen only
								// closes when processData is set.
								onRefresh();
								ApprovalService.markStepPending();

								if (processData != null) {
									String defineOrgin = processData.get("defineOrgin").getAsString();
									String processDefinitionOrigin = "" + defineOrgin;
									AppRouter.WorkflowIntents.startApplyFinish(ApplyCloudFileGroupActivity.this, resp.data.taskInstID,
											resp.data.processInstID, processDefinitionOrigin);
									finish();
								}
							} else if ((resp != null && !resp.success)) {
								// 服务器返回的异常消息
								updateLoadingMessage(resp.msg);
							} else {
								// 执行失败
								showLoadingResource(R.string.action_fail);
							}

						} catch (ParseException e1) {
							// Both parse failures fall back to the same generic failure message as
							// an empty result.
							e1.printStackTrace();
							// 执行失败
							showLoadingResource(R.string.action_fail);
						} catch (JsonParseException e2) {
							e2.printStackTrace();
							// 执行失败
							showLoadingResource(R.string.action_fail);
						}
					} else {
						// 执行失败
						showLoadingResource(R.string.action_fail);
					}

				}
			});

		}
	};

	@Override
	protected void submitWorkflow() {
		// canSubmit fills the request objects before the network check, so the properties are
		// already set even when the send is abandoned.
		if (canSubmit()) {
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.workflow_network_failed_msg);
				return;
			}
			WorkflowHttpSender.getInstance().sendJsonRequest(startRequestParams, formParams, startCallback);
		}

	}

	@Override
	protected boolean canSubmit() {
		if (getIntent() == null) {
			return false;
		}

		// addProperty replaces an existing key, so repeated submissions overwrite these values
		// instead of adding duplicates.
		startRequestParams.addProperty("processDefineId", requestData.taskId);
		startRequestParams.addProperty("reqId", requestTime);
		if (!TextUtils.isEmpty(requestData.remark)) {
			startRequestParams.addProperty("taskInstId", requestData.remark);
		}
		if (processData != null) {
			// When the definition names a next assignee, its task id goes into nextTaskID and
			// assignTaskID, and its executor becomes assignUserID as {text: name, value: id}.
			// getAsJsonObject returns null for a missing key, so in that case nothing is added.
			JsonObject assignNextObj = processData.getAsJsonObject("isNeedAssignNext");
			if (assignNextObj != null) {
				String nextTaskId = assignNextObj.get("nextTaskID").getAsString();
				formParams.addProperty("nextTaskID", nextTaskId);
				String id = assignNextObj.get("nextExecutorName").getAsString();
				String userId = assignNextObj.get("nextExecutorID").getAsString();
				JsonObject assignJson = new JsonObject();
				assignJson.addProperty("text", id);
				assignJson.addProperty("value", userId);
				formParams.add("assignUserID", assignJson);
				formParams.addProperty("assignTaskID", nextTaskId);
			}
		}
		JsonElement viewEl = processData.get("view");
		JsonArray viewArray = viewEl.getAsJsonArray();

		if (viewArray != null) {
			int arrSize = viewArray.size();
			// Each view item maps to one form field keyed by its itemId; an absent or JSON-null
			// itemId gives the key "". For example, {id: "name", itemId: "f1"} with groupName
			// "Docs" adds "f1": "Docs". The three member ids add the matching member list,
			// serialized by gson and re-parsed into a JSON object.
			for (int i = 0; i < arrSize; i++) {
				JsonObject object = viewArray.get(i).getAsJsonObject();
				if ("name".equals(object.get("id").getAsString())) {
					if (fileGroupEntity == null) {
						showCenterToastById(R.string.action_fail);
						return false;
					}
					if (TextUtils.isEmpty(fileGroupEntity.groupName)) {
						showCenterToastById(R.string.pl_add_approval);
						return false;
					}

					// object is already dereferenced above, so the null branch never applies.
					String reasonCode = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();
					formParams.addProperty(reasonCode, fileGroupEntity.groupName);
				} else if ("member".equals(object.get("id").getAsString())) {
					String reasonCode = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();

					String firstMember_Json = gson.toJson(fileGroupEntity.firstMember);

					formParams.add(reasonCode, parseJsonObject(firstMember_Json));
				} else if ("allPrivilege".equals(object.get("id").getAsString())) {
					String reasonCode = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();
					String secondMember_Json = gson.toJson(fileGroupEntity.secondMember);

					formParams.add(reasonCode, parseJsonObject(secondMember_Json));
				} else if ("uploadPrivilege".equals(object.get("id").getAsString())) {
					String reasonCode = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();
					String thirdMember_Json = gson.toJson(fileGroupEntity.thirdMember);

					formParams.add(reasonCode, parseJsonObject(thirdMember_Json));
				} else {
					// A view id other than the four handled ones stops submission with a failure
					// toast, so a definition containing an unknown field cannot be submitted.
					showCenterToastById(R.string.action_fail);
					return false;
				}
			}
		}
		return true;
	}

}
