/*
 * Lets a manager set, for the regular-work workflow (type "18"), whether the regular work time
 * field and the opinion field are left out, optional or required. Each choice is an Integer tag on
 * dateView or suggestView. initData seeds the tags from optionSettings, the two views open the
 * check-type picker with request codes 1101 and 1102, and onActivityResult stores the value it
 * returns. collectOptions builds position, entry time, the chosen work time entry, summary, the
 * chosen opinion entry and reason, and saveOptions stores that array.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.manager.RegularWorkFields;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 转正流程设置
 */
public class RegularWorkOptionSettingActivity extends OptionSettingActivity {

	/**
	 * These hold the last matching entries found by initData. They are not cleared when it starts,
	 * so a second run keeps earlier matches when the new list lacks them.
	 */
	private JsonObject workTimeObject = null;
	private JsonObject opinionObject = null;
	private TextFieldView dateView;
	private TextFieldView suggestView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "18";
		setContentView(R.layout.activity_regular_work_option_setting);
		super.initViews();
		titleBar.setCenterTextResource(R.string.regular_work_option_title);
	}

	@Override
	protected void initLayout() {
		dateView = (TextFieldView) findViewById(R.id.tfv_date);
		suggestView = (TextFieldView) findViewById(R.id.tfv_suggest);
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = getTagValue(dateView.getTag());
				String title = dateView.getItemLabelTextView().getText().toString();
				ApprovalPersonPicker.startCheckTypeForResult(RegularWorkOptionSettingActivity.this, title, tag,
						1101);
			}
		});
		suggestView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = getTagValue(suggestView.getTag());
				String title = suggestView.getItemLabelTextView().getText().toString();
				ApprovalPersonPicker.startCheckTypeForResult(RegularWorkOptionSettingActivity.this, title, tag,
						1102);
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
		try {
			if (optionSettings != null) {
				JsonElement option;
				JsonObject jo;
				int length = optionSettings.size();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						option = optionSettings.get(i);
						jo = option.getAsJsonObject();
						if ("regularWorkTime".equals(jo.get("id").getAsString())) {
							workTimeObject = jo;
						}
						if ("opinion".equals(jo.get("id").getAsString())) {
							opinionObject = jo;
						}
					}
					// The work time field is bound with 0 and the opinion field with 2, the same
					// values set as tags below when the list is null or empty.
					bindAllowBlankField(0, workTimeObject, dateView);
					bindAllowBlankField(2, opinionObject, suggestView);
					// Returning here skips the defaults below, so they apply only to a null or
					// empty list.
					return;
				}
			}
			// Without saved settings, the work time field starts optional (0) and the opinion
			// field starts left out (2).
			dateView.setTag(0);
			suggestView.setTag(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: dateView tag 1 and suggestView tag 2 give five entries: position, entry time,
	 * regular work time with allowBlank false, summary and reason.
	 */
	@Override
	protected JsonArray collectOptions() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(RegularWorkFields.positionItem(true));
		jsonArray.add(RegularWorkFields.entryTimeItem(true));
		Integer tag;
		tag = (Integer) dateView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(RegularWorkFields.regularWorkTimeItem(true));
			} else if (1 == tag) {
				jsonArray.add(RegularWorkFields.regularWorkTimeItem(false));
			};
		}
		jsonArray.add(RegularWorkFields.summaryItem(true));
		tag = (Integer) suggestView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(RegularWorkFields.opinionItem(true));
			} else if (1 == tag) {
				jsonArray.add(RegularWorkFields.opinionItem(false));
			};
		}
		jsonArray.add(RegularWorkFields.createReasonField(getString(R.string.reason), false));
		return jsonArray;
	}

	@Override
	protected void saveOptions() {
		try {
			optionSettings = collectOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && data != null) {
			int approverType = data.getIntExtra("workflow_check_type", 0);

			TextFieldView targetField = null;
			// Request codes 1101 and 1102 come from the click listeners in initLayout; any other
			// code returns without changes.
			switch (requestCode) {
				case 1101:
					targetField = dateView;
					break;
				case 1102:
					targetField = suggestView;
					break;
			}
			if (targetField == null) {
				return;
			} else {
				targetField.setTextItemValue(getAllowBlankLabel(approverType));
				targetField.setTag(approverType);
			}
		}
	}

}
