package com.garsadex.pocket.workflow.activity.approval;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.workflow.base.BaseChooseApprovalerActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.event.UploadSignImageEvent;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 工作流审批人选择页面
 */
public class ApprovalChooseApprovalerActivity extends BaseChooseApprovalerActivity {
	
	protected JsonObject params;
	/**
	 * Non-null only when the caller passed a signature; it decides between submitting directly and
	 * uploading first, and it gates the event handler.
	 */
	private UploadSignImageReq signatureRequest = null;

	/**
	 * Runs on a new thread so the cache writes stay off the caller's thread; a SQLException stops
	 * the loop and is only printed.
	 */
	public static void markTasksRead(final String processId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					WorkflowCache cache = WorkflowCache.getInstance();
					List<WorkflowEntity> entities = cache.queryByProcessIdAndType(processId, TaskType.todo);
					if (entities != null) {
						for (WorkflowEntity entity : entities) {
							entity.readState = "1";//未读的直接变已读
							AppLogger.info("ApprovalChooseApprovalerActivity","updateDB :" + entity);
							cache.save(entity);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 提交审批回调方法
	 */
	private HttpAsyncThread.Callback approvalCallback = new HttpAsyncThread.Callback() {
		
		@Override
		public void onStart() {
			showProgress(R.string.commiting);
		}
		
		@Override
		public void onFinish(String result) {
			// Ignores responses that arrive after the activity is finishing or destroyed, so no
			// result or toast is applied to a closed screen.
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			
			// Called before the result is examined, so it runs for every handled response, whether
			// it succeeded or not.
			onRefresh();
			
			if (!TextUtils.isEmpty(result)) {
				try {
					String processId = null;
					String taskId = null;
					JsonParser parser = new JsonParser();
					JsonElement ele = parser.parse(result);
					JsonObject object = ele.getAsJsonObject();
					// Expects {"success": bool, "data": {...}}, or a "msg" string on failure; a
					// missing key or a non-JSON body throws and shows the generic action_fail
					// toast.
					boolean success = object.get("success").getAsBoolean();
					if (success) {
						JsonObject data = object.get("data").getAsJsonObject();
						// Either id may be absent, in which case the returned task id is null and
						// markTasksRead receives null.
						if (data.has("processInstID")) {
							processId = data.get("processInstID").getAsString();
						}
						
						if (data.has("taskInstID")) {
							taskId = data.get("taskInstID").getAsString();
						}
						
						Intent intent = new Intent();
						intent.putExtra("extra_workflow_task_id", taskId);
						setResult(Activity.RESULT_OK, intent);
						
						finish();
						
						markTasksRead(processId);
					} else {
						String msg = object.get("msg").getAsString();
						showCenterToast(msg);
					}
				} catch (Exception e) {
					showCenterToastById(R.string.action_fail);
					AppLogger.info("ApprovalChooseApprovalerActivity", Log.getStackTraceString(e));
				}
			} else {
				showCenterToastById(R.string.action_fail);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so the upload event reaches this activity
		// only between those two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

		try {
			titleBar.setLeftItemResource(0, R.string.cancel);
			// The right-hand submit button starts disabled.
			titleBar.getRightView(0).setEnabled(false);
			
			// params is null unless loadExtraContacts has already run, in which case the title set
			// by super is kept; a missing pageCfg or title is caught and printed.
			if (params != null) {
				JsonObject pageCfgObj = params.get("pageCfg").getAsJsonObject();
				String tempTitle = pageCfgObj.get("title").getAsString();
				titleBar.setCenterTextValue(tempTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category 读取页面参数
	 */
	@Override
	public void loadExtraContacts() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				if (intent.hasExtra("extra_param")) {
					String paramData = intent.getStringExtra("extra_param");
					if (!TextUtils.isEmpty(paramData)) {
						JsonParser parser = new JsonParser();
						params = parser.parse(paramData).getAsJsonObject();
					}
				}
				
				if (intent.hasExtra("extra_signature_param")) {
					signatureRequest = (UploadSignImageReq) intent.getSerializableExtra("extra_signature_param");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理提交按钮的动作:有签名数据则先上传签名图片，然后回调
	 */
	@Override
	public void onTitleRightBtnClick(View view) {
		if (signatureRequest == null) {//无需签名
			submitApproval();
		} else {//需要签名
			showProgress(R.string.workflow_submiting_msg);
			WorkflowHttpService service = new WorkflowHttpService();
			service.uploadAttachments(signatureRequest);
		}
	}

	/**
	 * 提交审批数据
	 */
	private void submitApproval() {
		// Checked before anything is built, so without a network only a toast is shown and no
		// request is made.
		boolean isNetworkAvailable = NetChangeReciver.isNetworkAvailable();
		if (!isNetworkAvailable) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		
		try {
			if (params != null) {
				JsonElement urlEle = params.get("url");
				JsonElement jsonDataEle = params.get("jsonData");
				// Nothing is sent, and no message is shown, unless params holds both url and
				// jsonData and a contact has been selected.
				if (urlEle != null && jsonDataEle != null) {
					if (selectedContact != null) {
						String url = urlEle.getAsString();
						JsonObject jsonDataObj = jsonDataEle.getAsJsonObject();
						JsonObject assignUserIDObj = new JsonObject();
						assignUserIDObj.addProperty("text", selectedContact.getName());
						assignUserIDObj.addProperty("value", selectedContact.getServerId()+"");
						// jsonData is changed in place inside params, and a second submit replaces
						// the earlier assignUserID entry because JsonObject.add overwrites an
						// existing key.
						jsonDataObj.add("assignUserID", assignUserIDObj);
						AppLogger.info("ApprovalChooseApprovalerActivity", "mHasChooseContact.getName="+selectedContact.getName() + ",mHasChooseContact.getServerId="+selectedContact.getServerId() + ", jsonData=" + jsonDataObj.toString());
						builder.setUrl(url);
						builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
						builder.setCallback(approvalCallback);
						builder.setPostBody(jsonDataObj.toString());
						builder.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category 刷新
	 */
	@Override
	protected void refreshSelection() {
		// Only the background differs by state, orange with a chosen contact and grey without one;
		// both branches take their text from buildHintText.
		alertTextView.setTextColor(Color.WHITE);
		if(selectedContact != null) {
			alertTextView.setBackgroundColor(Color.parseColor("#ef7510"));
			alertTextView.setText(buildHintText(params));
		}else{
			alertTextView.setBackgroundColor(Color.parseColor("#757c8a"));
			alertTextView.setText(buildHintText(params));
		}
	}

	/**
	 * @category 创建提示文字
	 * @param data
	 * @return
	 */
	protected CharSequence buildHintText(JsonObject data) {
		// Stays an empty string when pageCfg or tip is missing, because the exception is caught
		// after hint was initialised.
		CharSequence hint = "";
		try {
			JsonObject pageCfgObj = params.get("pageCfg").getAsJsonObject();
			String tip = pageCfgObj.get("tip").getAsString();
			if(selectedContact != null) {
				hint = getString(R.string.choose_approver_alert, selectedContact.getName());
			} else {
				String defaultHint = getString(R.string.please_choose_approver, tip);
				// Highlights the first occurrence of tip in the formatted string; with a tip of
				// length 4 found at index 3, the yellow span covers 3 to 7.
				int startPos = defaultHint.indexOf(tip);
				int endPos = startPos + tip.length();
				SpannableStringBuilder sb = new SpannableStringBuilder(defaultHint);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffdf00"));
				sb.setSpan(foregroundColorSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				hint = sb;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hint;
	}

	/**
	 * 处理上传签名数据的回调返回
	 * @param uploadSignImageEvent
	 */
	@Subscribe
	public void onEventMainThread(UploadSignImageEvent uploadSignImageEvent) {
		AppLogger.info("ApprovalChooseApprovalerActivity", "======ApprovalChooseApprovalerActivity==>onEventMainThread======event=" + uploadSignImageEvent);
		// Events received while no signature is pending are ignored.
		if(uploadSignImageEvent != null && signatureRequest != null) {
			// On success the approval is submitted; on failure the screen refreshes and shows
			// image_upload_error without submitting.
			if(uploadSignImageEvent.uploadFileStatus) {
				submitApproval();
			} else {
				onRefresh();
				showCenterToastById(R.string.image_upload_error);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}

}
