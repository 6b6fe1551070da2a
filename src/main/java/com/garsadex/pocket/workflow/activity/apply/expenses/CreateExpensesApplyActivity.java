/*
 * Drives a reimbursement application screen: it builds the form views, fills them as the inherited
 * loader delivers the form definition, checks what the user typed, and passes the collected values
 * either to an approver picker or to a photo upload that carries the form data. The loader
 * callbacks onFormLoaded, onViewLoaded, onActExtsLoaded and onResponseParsed show the description,
 * reveal the reason box, set the start step and, outside create mode, restore saved values from
 * the shared formData map. currentStep decides whether the title bar offers finish or next step,
 * and it supplies the assignee that collectFormParams sends. formatAmount normalises the amount
 * text before most navigation.
 */
package com.garsadex.pocket.workflow.activity.apply.expenses;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CreateExpensesApplyActivity extends BaseApplyLoaderActivity {

	private static final String TAG = CreateExpensesApplyActivity.class.getSimpleName();

	protected EditText reasonEdit;

	protected EditFieldView amountField;

	protected TextView descView;

	protected RelativeLayout mainLayout;

	protected LinearLayout descLayout;

	/**
	 * Start step of the approval chain, set by setStartStep or setStartStepCast; while still null,
	 * collectFormParams looks it up by the form's next task id.
	 */
	protected Map<String, Object> currentStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_expenses_apply);
		super.initialize();
		// Created after initialize; the same -40000 value is passed to fillFormData in onNextStep
		// and onFinishStep.
		fileService = ApplyRequestHelper.createFileService(-40000, apObserver);
		// Two chained delays: after 300 ms the keyboard is hidden and the reason box loses focus,
		// then 100 ms later focus moves to the step field, so the screen opens with no text input
		// focused.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSoftInput(reasonEdit.getWindowToken());
				reasonEdit.clearFocus();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ccSelectField.requestFocus();
					}
				}, 100);
			}
		}, 300);
	}

	/**
	 * 格式化输入的报销金额
	 */
	private void formatAmount() {
		// With setParseBigDecimal set, parse returns a BigDecimal and the text is rewritten in its
		// plain form, e.g. "007.5" becomes "7.5"; on a parse failure the exception is only printed
		// and the text stays as typed.
		DecimalFormat df = new DecimalFormat();
		df.setParseBigDecimal(true);
		String amount = amountField.getTextItemValue().toString().trim();
		try {
			if (!TextUtils.isEmpty(amount)) {
				BigDecimal bigDecimal = (BigDecimal)df.parse(amount);
				String amountText = bigDecimal.toString();
				amountField.setTextItemValue(amountText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initTitleBar() {
		// Both title buttons normalise the amount first, so the exit check or collectFormParams
		// reads the rewritten value.
		titleBar = TitleBar.create(this, this, this, this, R.string.apply_workflow, new View.OnClickListener() {
			@Override
            public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.view_title_left://点击取消
	            	formatAmount();
	            	onClickTitleLeftTv(v);
	            	break;

	            case R.id.view_title_right://点击下一步
	            	formatAmount();
	            	onClickTitleRightTv(v);
	            	break;
	            default:
		            break;
	            }
            }
		}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.next_step);
		// The right button stays hidden until onResponseParsed shows it, so it cannot be used
		// before the form has arrived.
		titleBar.dismissRightItem(0);
	}

	@Override
	protected void showPreview(JsonArray array, String title) {
		// A non-empty previewData also makes onBackPressed close the screen without the exit
		// prompt.
		previewData = array;

		// Preview mode hides the step picker, description and loading tip, renames the left button
		// to close, and forces the reason box visible.
		if (previewData != null && previewData.size() > 0) {
			if (ccSelectField != null) {
				ccSelectField.setVisibility(View.GONE);
			}

			if (descLayout != null) {
				descLayout.setVisibility(View.GONE);
			}

			if (loadingTipView != null) {
				loadingTipView.setVisibility(View.GONE);
			}

			if (titleBar != null && !TextUtils.isEmpty(title)) {
				titleBar.setCenterText(title);
			}

			if (titleBar != null) {
				TextView titleLeftView = (TextView) titleBar.getLeftView(0);
				titleLeftView.setText(R.string.close);
			}

			try {
				ArrayList<Map<String, Object>> previewList = gson.fromJson(array,
						new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
				if (previewList != null && previewList.size() > 0) {
					int size = previewList.size();
					for (int i = 0; i < size; i++) {
						Map<String, Object> map = previewList.get(i);
						Object key = map.get("id");
						if ("amount".equals(key)) {
							continue;
						}
					}
				}

				if (reasonEdit.getVisibility() == View.GONE) {
					reasonEdit.setVisibility(View.VISIBLE);
				}
				// Two 200 ms delays: first the reason box loses focus and the main layout appears,
				// then focus moves to the content layout.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reasonEdit.clearFocus();
						if (mainLayout != null) {
							mainLayout.setVisibility(View.VISIBLE);
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (findViewById(R.id.ll_content_layout) != null) {
									findViewById(R.id.ll_content_layout).requestFocus();
								}
							}
						}, 200);
					}
				}, 200);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void initViews() {
		mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
		// Stays hidden until onResponseParsed or the preview path shows it.
		mainLayout.setVisibility(View.GONE);

		//获取填写的报销事由
		reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);

		//获取审批步骤
		ccSelectField = (TextFieldView) findViewById(R.id.tv_approval_step);
		ccSelectField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStartActivity(v);
			}
		});

		//获取审批描述
		descView = (TextView) findViewById(R.id.tv_workflow_desc);
		descLayout = (LinearLayout)findViewById(R.id.ll_workflow_desc);
		descView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickQueryAllDescTv(v);
			}
		});

		//获取加载文字
		loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
		loadingTipView.setVisibility(View.GONE);

		//获取图片附件
		imageGridView = (ImageGridView) findViewById(R.id.pfi_prove_image);

		//获取报销金额
		amountField = (EditFieldView) findViewById(R.id.efv_amount);
		// Input is capped at 14 characters, and DecimalInputFilter further restricts what may be
		// typed.
		amountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14), new DecimalInputFilter()});
		// Losing focus runs formatAmount through focusListener.
		amountField.setOnFocusChangeListener(focusListener);
		amountField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		//获取抄送（人）
		copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
		if (copyToField != null) {
			// Shows the contact count followed by the unit string, e.g. 0 plus the unit when
			// nobody is chosen yet.
			copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
			copyToField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectContacts(copyToContacts, preselectedContacts);
				}
			});
		}
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (!focus) {
				formatAmount();
			}
		}
	};

	@Override
	protected boolean isFormValid() {
		return false;
	}

	@Override
	protected void submit() {

	}

	/**
	 * Only edit modes restore values kept on the server; create mode starts empty. Either way the
	 * form and the right title button are then shown.
	 */
	@Override
	public void onResponseParsed(Loader<String> loader, String result) {
		if (mode != ApplyMode.CREATE) {
			restoreFormData();
		}
		mainLayout.setVisibility(View.VISIBLE);
		titleBar.showRightItem(0);
	}

    @Override
	protected void onViewLoaded(List<Map<String, Object>> itemList) {
		if (itemList != null) {
			for (Map<String, Object> map : itemList) {
				if (map != null) {
					String key = getStringValue(map, "id");
					// An entry with id "reason" makes the reason box visible.
					if ("reason".equals(key)) {
						// 初始化报销事由
						if (reasonEdit.getVisibility() == View.GONE) {
							reasonEdit.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActExtsLoaded(List<Map<String, Object>> list) {
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				// The first entry always becomes the start step.
				setStartStep(list.get(0));
				// Picking is offered only when there is more than one step and stepIndex is not
				// zero, e.g. three steps with stepIndex 2 give an arrow and a click handler;
				// otherwise both are removed and the step is fixed.
				if (size > 1 && stepIndex != 0) {
					ccSelectField.setCompoundDrawables(0, 0, R.drawable.contents_arrow, 0);

					// 可选步骤
					ccSelectField.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							formatAmount();
							selectStartActivity(v);
						}
					});
				} else {
					// 不可选步骤
					ccSelectField.setCompoundDrawables(0, 0, 0, 0);
					ccSelectField.setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * 启动步骤列表界面
	 *
	 * @param view
	 */
	public void selectStartActivity(View view) {
		// Opens the list only when the loaded form reports success, passing its actExts list; the
		// chosen step comes back through onActivityResult with request code 1.
		if (getBooleanValue(formData, "success")) {
			Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
			intent.putExtra("extra_workflow_step_list", getMapListValue(formData, "actExts"));
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
		}
	}

	protected void setStartStep(Map<String, Object> step) {
		if (step != null) {
			ccSelectField.setTextItemValue(getStringValue(step, "taskName"));

			Map<String, Object> user = getMapValue(step, "assignUser");
			AppLogger.debug(TAG, "initStartActivity: assignUser = " + user);
			// A non-empty assignee value sets the right button to finish, which leads to
			// onFinishStep; otherwise it reads next step. The tag set with each text tells the two
			// cases apart.
			if (user != null && !TextUtils.isEmpty(getStringValue(user, "value"))) {
				titleBar.setRightItemResource(0, R.string.finish);
				((TextView) titleBar.getRightView(0)).setTag(1111);
			} else {
				titleBar.setRightItemResource(0, R.string.next_step);
				((TextView) titleBar.getRightView(0)).setTag(2222);
			}
			currentStep = step;
		}
	}

    private void restoreFormData() {
		if (!restored) {
			String reasonItemId = null;
			String proveItemId = null;
			String amountItemId = null;
			// Each view entry with id reason, photo or amount gives the itemId under which its
			// value is stored in the form's data map.
			ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
			if (viewList != null && viewList.size() > 0) {
				int size = viewList.size();
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = viewList.get(i);
					if ("reason".equals(map.get("id"))) {
						//报销原因
						reasonItemId = getStringValue(map, "itemId");
					}

					if ("photo".equals(map.get("id"))) {
						//图片附件
						proveItemId = getStringValue(map, "itemId");
					}

					if ("amount".equals(map.get("id"))) {
						//报销金额
						amountItemId = getStringValue(map, "itemId");
					}
				}
			}

			//报销事由（申请原因）
			Map<String, Object> data = getMapValue(formData, "data");

			reasonEdit.setText(getStringValue(data, reasonItemId));

			//图片附件
			restoreImageInfos(getListValue(data, proveItemId), imageGridView);

			//报销金额
			String amountStr = getStringValue(data, amountItemId);
			// The amount is only written when non-empty, so the field otherwise keeps its current
			// text.
			if (!TextUtils.isEmpty(amountStr)) {
				amountField.setTextItemValue(amountStr);
			}
		}
	}

	@Override
	public void onClickTitleLeftTv(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// In preview mode there is no input to lose, so the screen closes directly.
		if (previewData != null && previewData.size() > 0) {
			finish();
		} else {
			confirmExit();
		}
	}

	/**
	 * 操作取消发起申请时
	 */
	private void confirmExit() {
		// Only create mode asks: with reason, pictures and amount all empty it closes at once,
		// otherwise a yes/no dialog asks whether to cancel the application. Edit modes close
		// without asking.
		if (mode == ApplyMode.CREATE) {
			String amountStr = amountField.getTextItemValue().toString().trim();
			if (TextUtils.isEmpty(reasonEdit.getText().toString().trim()) &&
					imageGridView.getPictureCount() <= 0 && TextUtils.isEmpty(amountStr)) {
				finish();
			} else {
				MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
				builder.setMessage(getString(R.string.cancel_apply));
				builder.setPositiveText(getString(R.string.yes));
				builder.setNegativeText(getString(R.string.no));
				builder.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						builder.dismiss();
					}
				});
				builder.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
				alertDialog = builder.create();
				builder.show();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onNextStep() {
		// A false result means a toast was already shown and nothing is sent. Otherwise
		// fillFormData gathers the values and photos before the approver picker opens with the
		// current step name.
		if (collectFormParams()) {
			LinkedHashSet<UploadInfo> photoLabelList = new LinkedHashSet<UploadInfo>();

			WorkflowFormData data = new WorkflowFormData();

			fillFormData(data, photoLabelList, -40000);
			ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person),
					ccSelectField.getTextItemValue().toString().trim(), data, photoLabelList);
		}
	}

	@Override
	public void onFinishStep() {
		if (collectFormParams()) {
			// Unlike next step, this submits directly: after the network check it shows a progress
			// message and uploads the photos together with the form data.
			if (!NetChangeReciver.isNetworkAvailable()) {
				showToast(R.string.workflow_network_failed_msg);
			} else {
				showProgress(R.string.commiting);

				LinkedHashSet<UploadInfo> photoLabelList = new LinkedHashSet<UploadInfo>();

				WorkflowFormData data = new WorkflowFormData();

				fillFormData(data, photoLabelList, -40000);
				FileNetService.getInstance().uploadFiles(photoLabelList, data);
			}
		}
	}

	/**
	 * Fills formValues with ids and the request id, and extraValues with assignee data and field
	 * values, returning false at the first invalid field with a toast already shown.
	 */
	private boolean collectFormParams() {
		if (getIntent().hasExtra("extra_workflow_type_id")) {
			formValues.put("processDefineId", workflowTypeId);
		}

		if (getIntent().hasExtra("extra_workflow_process_id")) {
			formValues.put("processId", processId);
		}

		formValues.put("reqId", startTime);

		if (!TextUtils.isEmpty(taskInstId)) {
			formValues.put("taskInstId", taskInstId);
		}

		if (formData != null) {
			// When the form names a next task that needs an assignee, currentStep falls back to
			// the act ext whose task id matches nextTaskID; its assignUser map and taskID are sent
			// along with the trimmed reason.
			Map<String, Object> isNeedAssignNext = getMapValue(formData, "isNeedAssignNext");
			if (isNeedAssignNext != null) {
				String nextTaskID = getStringValue(isNeedAssignNext, "nextTaskID");
				if (currentStep == null) {
					currentStep = findActExtByTaskId(nextTaskID);
				}
				extraValues.put("nextTaskID", getStringValue(isNeedAssignNext, "nextTaskID"));
				Map<String, Object> assignUserId = getMapValue(currentStep, "assignUser");
				extraValues.put("assignUserID", assignUserId);
				AppLogger.debug(TAG, "assignUserId is " + assignUserId);
				extraValues.put("assignTaskID", getStringValue(currentStep, "taskID"));
				String reason = reasonEdit.getText().toString().trim();
				extraValues.put("reason", reason);
			}
		}

		ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
		if (viewList != null) {
			int size = viewList.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = viewList.get(i);
				if ("reason".equals(map.get("id"))) {
					//报销原因
					String reason = reasonEdit.getText().toString().trim();
					if (TextUtils.isEmpty(reason)) {
						showToast(R.string.please_input_apply_reason);
						return false;
					}
					String itemId = getStringValue(map, "itemId");
					if (!TextUtils.isEmpty(itemId)) {
						extraValues.put(itemId, reason);
					}
				} else if ("photo".equals(map.get("id"))) {
					//图片附件
					boolean allowBlank = getBooleanValue(map, "allowBlank");
					int imageCount = imageGridView.getPictureCount();
					// Pictures are required when the entry's allowBlank flag is true: a true flag
					// with zero pictures stops submission.
					if (allowBlank && imageCount <= 0) {
						showToast(R.string.prove_not_allow_empty);
						return false;
					}

					String itemId = getStringValue(map, "itemId");
					if (!TextUtils.isEmpty(itemId)) {
						extraValues.put(itemId, imageGridView.getImageHashKeyList());
					}
				} else if ("amount".equals(map.get("id"))) {
					//报销金额
					getMapValue(map, "atts");
					long maxAmount = Long.MAX_VALUE;

					String numStr = amountField.getTextItemValue().toString().trim();
					double amount = 0.0;
					try {
						// A parse failure leaves amount at 0.0; the empty and all-zero checks
						// below decide what the user is told.
						amount = Double.parseDouble(numStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(numStr)) {//null
						showToast(R.string.input_apply_amount);
						return false;
					} else if(numStr.matches("(0*)(\\.0{0,2})?")) {//0||0.||0.0||0.00||00||000....
						showToast(R.string.input_positive_num_tip);
						return false;
					}
					// The limit is Long.MAX_VALUE, about 9.22e18, and is shown in the message when
					// exceeded.
					if (amount > maxAmount) {
						showToast(getString(R.string.apply_amount_more_than_limit, maxAmount));
						return false;
					}

					String itemId = getStringValue(map, "itemId");
					if (!TextUtils.isEmpty(itemId)) {
						// The trimmed text is sent, not the parsed double.
						extraValues.put(itemId, numStr);
					}
				}
			}
		}
		return true;
	}

	public void onClickQueryAllDescTv(View v) {
		// The remark is passed on so the full description can be read on its own screen.
		formatAmount();
		Intent intent = new Intent(CreateExpensesApplyActivity.this, WorkflowApplyShowDescActivity.class);
		intent.putExtra("extra_workflow_desc",
				getStringValue(formData, "remark"));
		startActivity(intent);
		ActivityUtils.applyTransition(CreateExpensesApplyActivity.this);
	}

    @Override
	protected void onFormLoaded() {
		if (formData != null) {
			getStringValue(formData, "processName");//审批表单类型
			String title = getString(R.string.apply_desc2);
			descView.setText(title);

			String remark = getStringValue(formData, "remark");//描述

			// The description block shows the fixed title text and is visible only when the form
			// has a non-empty remark.
			if (TextUtils.isEmpty(remark)) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(remark)) {
				descLayout.setVisibility(View.GONE);
				descView.setVisibility(View.GONE);
			} else {
				descLayout.setVisibility(View.VISIBLE);
				descView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same result as setStartStep but reads the map with direct casts; used for the step returned
	 * as a Serializable extra from the step list.
	 */
	protected void setStartStepCast(Map<String, Object> step) {
		if (step != null) {
			ccSelectField.setTextItemValue((String) step.get("taskName"));

			Map<String, Object> user = (Map<String, Object>) step.get("assignUser");
			AppLogger.debug(TAG, "initStartActivity: assignUser = " + user);
			if (user != null && !TextUtils.isEmpty((String) user.get("value"))) {
				titleBar.setRightItemResource(0, R.string.finish);
				((TextView) titleBar.getRightView(0)).setTag(1111);
			} else {
				titleBar.setRightItemResource(0, R.string.next_step);
				((TextView) titleBar.getRightView(0)).setTag(2222);
			}
			currentStep = step;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// A finger lift while isLoading calls initData again 100 ms later and clears the
				// flag; every touch event is reported as handled.
				if (isLoading) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initData();
							isLoading = false;
						}
					}, 100);
				}
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 is the step list; the other codes are forwarded to the image grid's camera,
		// picture selection and deletion handlers.
		switch (requestCode) {
			case 1: {
				if (resultCode != RESULT_OK || data == null) {
					return;
				}

				Map<String, Object> result = (Map<String, Object>) data
						.getSerializableExtra("extra_workflow_step");
				if (result != null) {
					setStartStepCast(result);
				}
				break;
			}
			case 123:
				imageGridView.onCameraResult(requestCode, resultCode, data);
				break;
			case 456:
				imageGridView.onPicturesSelected(requestCode, resultCode, data);
				break;
			case 789:
				imageGridView.onPicturesDeleted(requestCode, resultCode, data);
				break;
			default:
				AppLogger.debug("tag_view", "illegal argument requestCode");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reads back the four values written in onSaveInstanceState under the same keys; pictures
		// are rebuilt from the saved label list.
		reasonEdit.setText(savedInstanceState.getCharSequence("reason"));
		imageGridView.addPicturesFromJson(savedInstanceState.getStringArrayList("imageHashKey"));
		amountField.setTextItemValue(savedInstanceState.getString("amount"));
		ccSelectField.setTextItemValue(savedInstanceState.getString("nextTask"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("reason", reasonEdit.getText());
		outState.putStringArrayList("imageHashKey", (ArrayList<String>) imageGridView.getImageLabelList());
		outState.putString("amount", amountField.getTextItemValue().toString());
		outState.putString("nextTask", ccSelectField.getTextItemValue().toString());
	}

}
