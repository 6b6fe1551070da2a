/*
 * Loads the process view of an office application and sends the finished form. onCreateLoader
 * starts a GET through loader 0, and handleLoadResult judges the answer: on success it keeps the
 * map in formData, fills the copy-to contacts, sets stepIndex and the title, finds the first step,
 * then lets the subclass fill its views in onDataReady. LoadingHelper switches between the loading
 * tip and the main layout, so the views found in initViews must exist before a result arrives. On
 * sending, checkInput fills the two maps and buildFormData wraps them with the pictures and
 * copy-to list; the result is handed to FileNetService directly or through the approver picker.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.CopyToInfo;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.http.MyHttpAsyncLoader;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the office applications (regular work, leaving, use of a car or seal, articles). The
 * process view is loaded into formData and handed to onDataReady. On the right title button,
 * checkInput() puts the form values into attachMap and the step values into extraParams; the
 * application is then sent with the proof pictures under applyType, or, when the first step has
 * no assignee yet, after the approver is picked.
 */
public abstract class OfficeBaseApplyActivity extends BaseApplyActivity {

	/**
	 * Becomes WorkflowFormData.formData. The same map is kept across clicks, so a value from an
	 * earlier checkInput stays unless it is overwritten.
	 */
	protected Map<String, Object> attachMap = new HashMap<String, Object>();
	/**
	 * Becomes WorkflowFormData.extras; buildFormData replaces its "copyTo" entry on each send.
	 */
	protected Map<String, Object> extraParams = new HashMap<String, Object>();
	/** The first step (an element of "actExts"). */
	protected Map<String, Object> startStepData;
	/**
	 * Sent as WorkflowFormData.type; it stays 0 unless the subclass sets it.
	 */
	protected int applyType;
	protected long startTime = System.currentTimeMillis();

	protected View mainLayout;
	protected ImageGridView proveImageGrid;
	protected EditText reasonEdit;
	protected TextView loadingTipView;
	protected MoaAlertDialog alertDialog;
	protected LoadingHelper loadingHelper = new LoadingHelper();

	/** Shows the state of the loading of the form: 0 loaded, 1 loading, 2 failed. */
	protected class LoadingHelper {
		/**
		 * State 0 hides the tip and shows mainLayout. State 2 shows the tip with load_failed and
		 * leaves mainLayout as it is. Any other value, such as 1, only shows the tip.
		 */
		public void setLoadingState(int state) {
			if (loadingTipView != null) {
				loadingTipView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
				if (state == 2) {
					loadingTipView.setText(R.string.load_failed);
				}
			}
			if (mainLayout != null && state == 0) {
				mainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initViews() {
		// A subclass layout may lack some of these views, which is why most uses check for null.
		mainLayout = findViewById(R.id.main_layout);
		proveImageGrid = (ImageGridView) findViewById(R.id.igv_prove_image);
		reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
		footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
		loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
		copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
		if (copyToField != null) {
			// Before the load, the list is empty, so the field reads 0 followed by the person
			// string.
			updateCopyToField();
			copyToField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fixed contacts are passed along so the chooser can keep them in the
					// list.
					startCopyToChooser(OfficeBaseApplyActivity.this, copyToContacts, preselectedContacts);
				}
			});
		}
	}

	/** Checks the form and puts its values into attachMap and extraParams; false stops sending. */
	protected boolean checkInput() {
		// By default every form passes and both maps stay as they are.
		return true;
	}

	/** The process view is in formData. */
	public void onDataReady(Loader<String> loader, String data) {
	}

	@Override
	protected void showPreview(JsonArray result, String title) {
		// An empty array is stored as well, but nothing is hidden, so initData still sees size 0
		// and loads the process view.
		previewData = result;
		if (result == null || result.size() == 0) {
			return;
		}
		if (copyToField != null) {
			copyToField.setVisibility(View.GONE);
		}
		if (footerLayout != null) {
			footerLayout.setVisibility(View.GONE);
		}
		if (titleBar != null) {
			if (!TextUtils.isEmpty(title)) {
				titleBar.setCenterText(title);
			}
			View left = titleBar.getLeftView(0);
			if (left instanceof TextView) {
				((TextView) left).setText(R.string.close);
			}
		}
		// A preview loads nothing, so the main layout is shown here.
		loadingHelper.setLoadingState(0);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The tip is shown before the request is built.
		loadingHelper.setLoadingState(1);
		MyHttpAsyncLoader.HttpLoaderBuilder builder = new MyHttpAsyncLoader.HttpLoaderBuilder(this);
		builder.setUrl(WorkflowUrls.loadProcessViewUrl());
		// These request values were filled by initialize from the intent extras.
		builder.putParam("processDefineId", request.processDefineId);
		builder.putParam("processId", request.processId);
		builder.putParam("isNeedExtInfo", request.isNeedExtInfo);
		builder.setHttpVerb(MyHttpAsyncLoader.HttpVerb.GET);
		return builder.build();
	}

	@Override
	public void handleLoadResult(Loader<String> loader, String data) {
		// A result that arrives while the screen is closing is dropped.
		if (isFinishing() || isActivityDestroyed()) {
			return;
		}
		Map<String, Object> map = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				// Text that does not parse as JSON is treated like an empty answer.
				map = JsonConvertUtils.toMap(new JSONObject(data));
			} catch (JSONException e) {
				map = null;
			}
		}
		// The loader is destroyed whatever the outcome, so a retry has to go through initData's
		// restartLoader.
		getSupportLoaderManager().destroyLoader(0);
		// Failure covers three cases: no text, bad JSON, or success not true. The server's msg is
		// shown when it has one.
		if (map == null || !getBooleanValue(map, "success")) {
			if (map != null && !TextUtils.isEmpty(getStringValue(map, "msg"))) {
				updateLoadingMessage(getStringValue(map, "msg"));
			}
			loadingHelper.setLoadingState(2);
			return;
		}
		formData = map;
		loadCopyTo(map);
		Integer allowSkip = getIntegerValue(map, "allowSkip");
		// A missing allowSkip gives 0.
		stepIndex = allowSkip == null ? 0 : allowSkip;
		String processName = getStringValue(map, "processName");
		if (titleBar != null && !TextUtils.isEmpty(processName)) {
			titleBar.setCenterText(processName);
		}
		Map<String, Object> next = getMapValue(map, "isNeedAssignNext");
		// A step found by an earlier load is kept on a reload.
		if (next != null && startStepData == null) {
			startStepData = findActExtByTaskId(getStringValue(next, "nextTaskID"));
		}
		// The subclass fills its views before state 0 makes the main layout visible.
		onDataReady(loader, data);
		loadingHelper.setLoadingState(0);
	}

	/** True when the first step has its approver already. */
	protected boolean hasAssignee() {
		// Without isNeedAssignNext, no approver has to be chosen, so the form counts as assigned.
		if (formData == null || getMapValue(formData, "isNeedAssignNext") == null) {
			return true;
		}
		Map<String, Object> assignUser = getMapValue(startStepData, "assignUser");
		// The first step counts as assigned only when its assignUser has a non-empty "value".
		return assignUser != null && !TextUtils.isEmpty(getStringValue(assignUser, "value"));
	}

	@Override
	public void onClickTitleRightTv(View v) {
		// In a preview, the right button only closes the screen.
		if (previewData != null && previewData.size() > 0) {
			finish();
			return;
		}
		if (!checkInput()) {
			return;
		}
		// A LinkedHashSet keeps the pictures in the order they were collected and drops
		// duplicates.
		LinkedHashSet<UploadInfo> uploads = new LinkedHashSet<UploadInfo>();
		WorkflowFormData data = buildFormData(uploads);
		if (hasAssignee()) {
			onFinishStep(data, uploads);
		} else {
			String stepName = startStepData == null ? "" : getStringValue(startStepData, "taskName");
			// The picker receives the built data and uploads, so the form is not rebuilt after the
			// approver is chosen.
			ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person), stepName, data,
					uploads);
		}
	}

	private void onFinishStep(WorkflowFormData data, LinkedHashSet<UploadInfo> uploads) {
		// When offline, only a toast is shown; no progress dialog appears and nothing is sent.
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		showProgress(R.string.commiting);
		// The outcome comes back through FileNetService's registered observers, such as apObserver
		// under fileService, and ends in onUploadResult.
		FileNetService.getInstance().uploadFiles(uploads, data);
	}

	protected WorkflowFormData buildFormData(LinkedHashSet<UploadInfo> uploads) {
		ArrayList<TransTypeJsonParser.TransTypePicture> pictures = new ArrayList<TransTypeJsonParser.TransTypePicture>();
		collectPictures(proveImageGrid, uploads, pictures);
		List<CopyToInfo> copyTo = new ArrayList<CopyToInfo>();
		for (Contact contact : copyToContacts) {
			// A contact fixed by the process definition is matched by serverId and flagged 1. For
			// example, if serverId 42 is in preselectedContacts, the entry is CopyToInfo("42",
			// name, 1).
			if (isInitialContact(contact)) {
				copyTo.add(new CopyToInfo(contact.serverId + "", contact.name, 1));
			} else {
				copyTo.add(new CopyToInfo(contact.serverId + "", contact.name));
			}
		}
		extraParams.put("copyTo", copyTo);
		WorkflowFormData data = new WorkflowFormData();
		data.type = applyType;
		data.formData = attachMap;
		data.extras = extraParams;
		data.pictures = pictures;
		return data;
	}

	/** 123, 456 and 789 are the proof image grid's camera, pick and delete results. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super handles the copy-to result (3000), which none of these codes collides with.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			proveImageGrid.onCameraResult(requestCode, resultCode, data);
			break;
		case 456:
			proveImageGrid.onPicturesSelected(requestCode, resultCode, data);
			break;
		case 789:
			proveImageGrid.onPicturesDeleted(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	protected String formatDate(long time) {
		// A new formatter is made on each call and uses the default locale.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * Picks a day for a date field: the day (0:00, in millis) is kept in the field's tag and
	 * shown as yyyy-MM-dd. A Long already in the tag is the starting day.
	 */
	protected void showDatePicker(final TextFieldView field, String title) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// If the tag is not a Long, the dialog opens on today.
		if (field.getTag() instanceof Long) {
			calendar.setTimeInMillis((Long) field.getTag());
		}
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this,
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
						java.util.Calendar picked = java.util.Calendar.getInstance();
						// The picker's month is 0-based, like Calendar's, so it is passed straight
						// through.
						picked.set(year, month, day, 0, 0, 0);
						// set(year, month, day, hour, minute, second) leaves the milliseconds
						// untouched, so they are cleared to make the tag exactly 0:00.
						picked.set(java.util.Calendar.MILLISECOND, 0);
						field.setTag(picked.getTimeInMillis());
						field.setTextItemValue(formatDate(picked.getTimeInMillis()));
					}
				}, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
				calendar.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed so that it does not outlive its window.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
