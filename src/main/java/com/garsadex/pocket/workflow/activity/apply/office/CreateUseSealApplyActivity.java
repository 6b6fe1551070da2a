/*
 * Sets the seal application's layout, apply type and file service. When the form definition loads,
 * onDataReady shows only the fields named in its view list and fills them in for an edited
 * application. On submit, checkInput walks the same view list: it puts the request ids into
 * attachMap and each field's value into extraParams under that field's item id. It stops with a
 * toast at the first required field left empty. The chosen date is kept as midnight milliseconds
 * in the date field's tag, which both the check and the back-key prompt read.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 用印申请: the seal to use, the date, the files to seal, the reason and proof pictures. The
 * fields shown are those of the process view ("officSealType", "date", "files", "reason",
 * "photo"); an edited application is filled from its saved data.
 */
public class CreateUseSealApplyActivity extends OfficeBaseApplyActivity {

	private EditFieldView sealTypeField;
	private TextFieldView sealDateField;
	private EditFieldView filesField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_apply_use_seal);
		super.initialize();
		applyType = -30000;
		// The file service is created only after applyType is set, because it is built from that
		// type.
		fileService = ApplyRequestHelper.createFileService(applyType, apObserver);
	}

	@Override
	protected void initViews() {
		super.initViews();
		sealTypeField = (EditFieldView) findViewById(R.id.efv_seal_type);
		sealDateField = (TextFieldView) findViewById(R.id.tfv_seal_date);
		filesField = (EditFieldView) findViewById(R.id.efv_seal_files);
		sealTypeField.setTextItemLabel(getString(R.string.use_seal_type));
		filesField.setTextItemLabel(getString(R.string.file_tilte));
		sealDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate();
			}
		});
	}

	private void pickDate() {
		// The picker opens on the date already chosen, or on today if none has been chosen.
		final Calendar calendar = Calendar.getInstance();
		if (sealDateField.getTag() instanceof Long) {
			calendar.setTimeInMillis((Long) sealDateField.getTag());
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// Time of day and milliseconds are zeroed, so the same picked date always gives
				// the same tag.
				picked.set(year, month, day, 0, 0, 0);
				picked.set(Calendar.MILLISECOND, 0);
				sealDateField.setTag(picked.getTimeInMillis());
				sealDateField.setTextItemValue(formatDate(picked.getTimeInMillis()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private String text(EditFieldView field) {
		return field.getTextItemValue() == null ? "" : field.getTextItemValue().toString().trim();
	}

	@Override
	protected boolean checkInput() {
		// Zero ids and an empty task instance id are left out of the request.
		if (workflowTypeId != 0) {
			attachMap.put("processDefineId", workflowTypeId);
		}
		if (processId != 0) {
			attachMap.put("processId", processId);
		}
		attachMap.put("reqId", startTime);
		if (!TextUtils.isEmpty(taskInstId)) {
			attachMap.put("taskInstId", taskInstId);
		}
		// When the form asks for the next assignee, the start step is looked up by the next task
		// id if it is not yet known. Its assignee and task id are then sent along with the reason.
		Map<String, Object> next = getMapValue(formData, "isNeedAssignNext");
		if (next != null) {
			String nextTaskId = getStringValue(next, "nextTaskID");
			if (startStepData == null) {
				startStepData = findActExtByTaskId(nextTaskId);
			}
			extraParams.put("nextTaskID", nextTaskId);
			extraParams.put("assignUserID", getMapValue(startStepData, "assignUser"));
			extraParams.put("assignTaskID", getStringValue(startStepData, "taskID"));
			extraParams.put("reason", reasonEdit.getText().toString().trim());
		}
		// Without a view list nothing is checked, and the submit goes on.
		ArrayList<Map<String, Object>> views = getMapListValue(formData, "view");
		if (views == null) {
			return true;
		}
		for (Map<String, Object> element : views) {
			String id = getStringValue(element, "id");
			String itemId = String.valueOf(element.get("itemId"));
			boolean mayBeBlank = toBoolean(element.get("allowBlank"));
			// The reason is required whatever allowBlank says.
			if ("reason".equals(id)) {
				String reason = reasonEdit.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					showCenterToastById(R.string.input_apply_reason);
					return false;
				}
				extraParams.put(itemId, reason);
			} else if ("officSealType".equals(id)) {
				String type = text(sealTypeField);
				if (TextUtils.isEmpty(type) && !mayBeBlank) {
					showCenterToastById(R.string.select_use_seal_type);
					return false;
				}
				extraParams.put(itemId, type);
			} else if ("date".equals(id)) {
				Object tag = sealDateField.getTag();
				// With no chosen date, the field either fails as required or is skipped, so no
				// date value is sent for it. The text fields, by contrast, send an empty string.
				if (!(tag instanceof Long)) {
					if (!mayBeBlank) {
						showCenterToastById(R.string.use_seal_date);
						return false;
					}
					continue;
				}
				extraParams.put(itemId, formatDate((Long) tag));
			} else if ("files".equals(id)) {
				String files = text(filesField);
				if (TextUtils.isEmpty(files) && !mayBeBlank) {
					showCenterToastById(R.string.file_tilte);
					return false;
				}
				extraParams.put(itemId, files);
			} else if ("photo".equals(id)) {
				// Photos are sent as the grid's hash keys; when blank is allowed, this list may be
				// empty.
				if (!mayBeBlank && proveImageGrid.getPictureCount() <= 0) {
					showCenterToastById(R.string.prove_not_allow_empty);
					return false;
				}
				extraParams.put(itemId, proveImageGrid.getImageHashKeyList());
			}
		}
		return true;
	}

	/** Shows the fields of the process view; an edited application gets its saved values. */
	@Override
	public void onDataReady(Loader<String> loader, String data) {
		// All three fields start hidden, and only those in the view list are shown.
		sealTypeField.setVisibility(View.GONE);
		sealDateField.setVisibility(View.GONE);
		filesField.setVisibility(View.GONE);
		// Saved values are used only in edit mode; when creating, they stay null.
		Map<String, Object> saved = mode == BaseApplyActivity.ApplyMode.EDIT ? getMapValue(formData, "data") : null;
		ArrayList<Map<String, Object>> views = getMapListValue(formData, "view");
		if (views != null) {
			for (Map<String, Object> element : views) {
				String id = getStringValue(element, "id");
				// Saved values are looked up by each element's item id, the same key that
				// checkInput writes under.
				String value = saved == null ? null : getStringValue(saved, getStringValue(element, "itemId"));
				if ("officSealType".equals(id)) {
					sealTypeField.setVisibility(View.VISIBLE);
					if (value != null) {
						sealTypeField.setTextItemValue(value);
					}
				} else if ("date".equals(id)) {
					sealDateField.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(value)) {
						// A date that parses as yyyy-MM-dd also sets the tag, so it is resubmitted
						// and the picker opens on it. A date that does not parse is only
						// displayed, and checkInput treats it as no date.
						try {
							Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value);
							sealDateField.setTag(date.getTime());
							sealDateField.setTextItemValue(value);
						} catch (ParseException e) {
							sealDateField.setTextItemValue(value);
						}
					}
				} else if ("files".equals(id)) {
					filesField.setVisibility(View.VISIBLE);
					if (value != null) {
						filesField.setTextItemValue(value);
					}
				} else if ("reason".equals(id) && value != null) {
					reasonEdit.setText(value);
				}
			}
		}
		// The form becomes visible only after the fields have been set up.
		if (mainLayout != null) {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClickTitleLeftTv(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Any reason, seal type, files or chosen date counts as entered; proof pictures are not
		// looked at.
		boolean entered = !TextUtils.isEmpty(reasonEdit.getText().toString().trim()) || !TextUtils.isEmpty(text(sealTypeField))
				|| !TextUtils.isEmpty(text(filesField)) || sealDateField.getTag() != null;
		// Closes without asking when there is preview data, when the screen is not creating a new
		// application, or when nothing has been entered.
		if ((previewData != null && previewData.size() > 0) || mode != BaseApplyActivity.ApplyMode.CREATE || !entered) {
			finish();
			return;
		}
		final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
		builder.setMessage(getString(R.string.cancel_apply));
		builder.setPositiveText(getString(R.string.yes));
		builder.setNegativeText(getString(R.string.no));
		builder.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				finish();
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
}
