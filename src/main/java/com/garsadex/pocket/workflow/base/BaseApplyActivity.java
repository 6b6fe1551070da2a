package com.garsadex.pocket.workflow.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workflow.activity.apply.ApplyCcToListActivity;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the apply (application form) screens. A subclass sets its content view and calls
 * initialize(): the intent extras are read, the title bar and the views are set up, and the process
 * view is loaded through loader 0 (onCreateLoader/handleLoadResult in the subclass). The right
 * title button finishes the application when the current step has an assignee (tag 1111) and
 * goes on to pick an approver otherwise (tag 2222). Uploads are reported to apObserver under the
 * key fileService.
 */
public abstract class BaseApplyActivity extends BaseWorkflowActivity implements LoaderManager.LoaderCallbacks {

	/** The form creates a new application or edits one sent back. */
	public enum ApplyMode {
		CREATE, EDIT
	}

	/** Lets an amount have at most two digits after the decimal point. */
	public static class DecimalInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			int dot = result.indexOf('.');
			if (dot >= 0 && (result.length() - dot - 1 > 2 || result.indexOf('.', dot + 1) >= 0)) {
				return "";
			}
			return null;
		}
	}

	protected static final int REQUEST_COPY_TO = 3000;
	protected static final int TAG_FINISH = 1111;
	protected static final int TAG_NEXT_STEP = 2222;

	protected TitleBar titleBar;
	protected Handler handler = new Handler();
	protected Gson gson = new Gson();

	/** The loaded process view ("view", "actExts", "isNeedAssignNext", "copyTo" ...). */
	protected Map<String, Object> formData;
	protected ProcessOperationRequest request = new ProcessOperationRequest();
	protected long workflowTypeId;
	protected long processId;
	protected String taskInstId;
	protected ApplyMode mode = ApplyMode.CREATE;
	/** Non-empty when the form is only shown, read-only. */
	protected JsonArray previewData;
	/** The server's allowSkip value for the steps. */
	protected int stepIndex;
	protected boolean restored = false;
	/** The permission applied for, from the "data" extra (permission applications only). */
	protected LegWorkPermission.PermissionType permissionType;

	protected LinearLayout footerLayout;
	protected TextFieldView copyToField;
	protected ArrayList<Contact> copyToContacts = new ArrayList<Contact>();
	/** Copy-to contacts the process definition fixes; they cannot be removed. */
	protected ArrayList<Contact> preselectedContacts = new ArrayList<Contact>();

	protected ObjectKey fileService;
	protected TaskCallback apObserver = new TaskCallback() {
		@Override
		public void onResult(Object data) {
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			onUploadResult(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restored = savedInstanceState != null;
	}

	/** Call after setContentView. */
	protected void initialize() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("extra_create_or_edit_mode")) {
			try {
				mode = ApplyMode.valueOf(intent.getStringExtra("extra_create_or_edit_mode"));
			} catch (RuntimeException e) {
				mode = ApplyMode.CREATE;
			}
		}
		if (intent != null && intent.getSerializableExtra("data") instanceof LegWorkPermission.PermissionType) {
			permissionType = (LegWorkPermission.PermissionType) intent.getSerializableExtra("data");
		}
		readIntentExtras();
		if (request.processDefineId == null && workflowTypeId != 0) {
			request.processDefineId = String.valueOf(workflowTypeId);
		}
		if (request.processId == null && processId != 0) {
			request.processId = processId;
		}
		initTitleBar();
		initViews();
		// 选项设置's 预览 (OptionSettingActivity): the type's fields as set there, shown read-only, nothing loaded
		String preview = intent == null ? null : intent.getStringExtra("extra_preview_data");
		if (!TextUtils.isEmpty(preview)) {
			previewData = new JsonParser().parse(preview).getAsJsonArray();
			showPreview(previewData, intent.getStringExtra("extra_workflow_name"));
		}
		initData();
	}

	/** The type, application and task ids every apply screen's caller puts in (0 / null when absent). */
	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			workflowTypeId = intent.getLongExtra("extra_workflow_type_id", 0);
			processId = intent.getLongExtra("extra_workflow_process_id", 0);
			taskInstId = intent.getStringExtra("extra_workflow_task_id");
		}
	}

	protected void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.apply_workflow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_title_left) {
					onClickTitleLeftTv(v);
				} else if (v.getId() == R.id.view_title_right) {
					onClickTitleRightTv(v);
				}
			}
		}, android.widget.TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, android.widget.TextView.class,
				R.string.next_step);
	}

	protected abstract void initViews();

	/** Shows the form read-only with the given values (a non-empty data). */
	protected void showPreview(JsonArray data, String title) {
		previewData = data;
	}

	/** Starts (or restarts) loading the process view. */
	protected void initData() {
		if (previewData != null && previewData.size() > 0) {
			return;
		}
		showLoadingResource(R.string.loading);
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadResult(loader, (String) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void handleLoadResult(Loader<String> loader, String data) {
	}

	protected boolean isFormValid() {
		return true;
	}

	protected void submit() {
	}

	/** Submits with the current step's assignee. */
	public void onFinishStep() {
	}

	/** Asks for the approver of the next step before submitting. */
	public void onNextStep() {
	}

	/** Result of the file upload and form submission sent through FileNetService. */
	protected void onUploadResult(Object data) {
		onRefresh();
		NotifyListener.NotifyPayload payload = data instanceof NotifyListener.NotifyPayload
				? (NotifyListener.NotifyPayload) data : null;
		if (payload == null || !(payload.data instanceof StartProcessResp)) {
			showCenterToastById(R.string.action_fail);
			return;
		}
		StartProcessResp rp = (StartProcessResp) payload.data;
		if (rp.success && rp.data != null) {
			AppRouter.WorkflowIntents.startApplyFinish(this, rp.data.taskInstID, rp.data.processInstID, "all");
			finish();
		} else if (!TextUtils.isEmpty(rp.msg)) {
			showCenterToast(rp.msg);
		} else {
			showCenterToastById(R.string.action_fail);
		}
	}

	public void onClickTitleLeftTv(View v) {
		finish();
	}

	public void onClickTitleRightTv(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer && ((Integer) tag).intValue() == TAG_NEXT_STEP) {
			onNextStep();
		} else {
			onFinishStep();
		}
	}

	/** The step of "actExts" whose taskID is taskId, or null. */
	protected Map<String, Object> findActExtByTaskId(String taskId) {
		if (formData == null || taskId == null) {
			return null;
		}
		List<Map<String, Object>> actExts = getMapListValue(formData, "actExts");
		if (actExts != null) {
			for (Map<String, Object> step : actExts) {
				if (step != null && taskId.equals(getStringValue(step, "taskID"))) {
					return step;
				}
			}
		}
		return null;
	}

	/** A Boolean, or a "true"/"1" string or number, is true; anything else false. */
	protected boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		if (value != null) {
			String text = String.valueOf(value).trim();
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		return false;
	}

	/** Fills the copy-to contacts from the process definition's "copyTo" list ({id, name}). */
	protected void loadCopyTo(Map<String, Object> data) {
		List<Map<String, Object>> list = data == null ? null : getMapListValue(data, "copyTo");
		if (list == null) {
			return;
		}
		final ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (Map<String, Object> item : list) {
			String id = getStringValue(item, "id");
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			Contact contact = new Contact();
			try {
				contact.serverId = (long) Double.parseDouble(id);
			} catch (NumberFormatException e) {
				continue;
			}
			contact.name = getStringValue(item, "name");
			contacts.add(contact);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				preselectedContacts.clear();
				preselectedContacts.addAll(contacts);
				copyToContacts.clear();
				copyToContacts.addAll(contacts);
				updateCopyToField();
			}
		});
	}

	/** A copy-to contact the process definition put there. */
	protected boolean isInitialContact(Contact contact) {
		for (Contact c : preselectedContacts) {
			if (c.serverId == contact.serverId) {
				return true;
			}
		}
		return false;
	}

	/** Opens the copy-to list; the result comes back to onActivityResult. */
	protected void startCopyToChooser(Activity activity, ArrayList<Contact> value, ArrayList<Contact> preselected) {
		Intent intent = new Intent(activity, ApplyCcToListActivity.class);
		intent.putParcelableArrayListExtra("extra_copyto_member", new ArrayList<Parcelable>(value));
		intent.putParcelableArrayListExtra("extra_copyto_fixed", new ArrayList<Parcelable>(preselected));
		activity.startActivityForResult(intent, REQUEST_COPY_TO);
		ActivityUtils.applyTransition(activity);
	}

	protected void updateCopyToField() {
		if (copyToField != null) {
			copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COPY_TO && resultCode == RESULT_OK && data != null) {
			ArrayList<Contact> members = data.getParcelableArrayListExtra("extra_copyto_member");
			copyToContacts.clear();
			if (members != null) {
				copyToContacts.addAll(members);
			}
			updateCopyToField();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fileService != null) {
			FileNetService.getInstance().unregister(fileService, apObserver);
		}
		handler.removeCallbacksAndMessages(null);
	}
}
