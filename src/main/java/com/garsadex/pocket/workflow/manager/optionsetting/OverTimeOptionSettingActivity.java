/*
 * Lets a manager set how the compensation field of the overtime workflow (type "4") is treated:
 * left out, optional or required. The choice is an Integer tag on overtimePayView. Tapping the
 * view opens the check-type picker with the current tag, onActivityResult stores the value it
 * returns, and collectOptions turns the tag into an option array of overtime, the compensation
 * entry when chosen, and reason. saveOptions writes that array to optionSettings.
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
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 加班流程设置
 */
public class OverTimeOptionSettingActivity extends OptionSettingActivity {

	/**
	 * Its tag holds the compensation mode that collectOptions reads.
	 */
	protected TextFieldView overtimePayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "4";
		setContentView(R.layout.activity_overtime_option_setting);
		super.initViews();
	}

	@Override
	protected void initLayout() {

		overtimePayView = (TextFieldView) findViewById(R.id.tfv_overtime_pay);
		overtimePayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current tag and the field's label go to the picker as its starting value and
				// title; request code 602 must match the case in onActivityResult.
				int tag = getTagValue(overtimePayView.getTag());
				String title = overtimePayView.getItemLabelTextView().getText().toString();
				ApprovalPersonPicker.startCheckTypeForResult(OverTimeOptionSettingActivity.this, title, tag,
						602);
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
		try {
			// Only a non-null, non-empty list is searched; otherwise the tag is set to 2, which
			// collectOptions leaves out.
			if (optionSettings != null && optionSettings.size() > 0) {
				JsonElement option;
				JsonObject jo;
				// The last "compensate" entry wins; null when there is none
				JsonObject compensateObject = null;
				int length = optionSettings.size();
				for (int i = 0; i < length; i++) {
					option = optionSettings.get(i);
					jo = option.getAsJsonObject();

					if ("compensate".equals(jo.get("id").getAsString())) {
						compensateObject = jo;
					}
				}
				// This is called even when no entry has id "compensate", in which case
				// compensateObject is still null.
				bindAllowBlankField(2, compensateObject, overtimePayView);
			} else {
				overtimePayView.setTag(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private JsonObject buildReasonOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.reason));
		jsonObject.addProperty("id", "reason");
		jsonObject.addProperty("xtype", "textfield");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildOvertimeOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.overtime));
		jsonObject.addProperty("id", "overtime");
		jsonObject.addProperty("xtype", "timefield");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildCompensateOption(boolean allowBlank) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.compensate_type));
		jsonObject.addProperty("id", "compensate");
		jsonObject.addProperty("xtype", "compensateType");
		jsonObject.addProperty("allowBlank", allowBlank);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	/**
	 * Example: tag 1 gives overtime, compensate with allowBlank false, and reason; tag 2 gives
	 * just overtime and reason.
	 */
	@Override
	protected JsonArray collectOptions() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(buildOvertimeOption());
		Integer tag;

		tag = (Integer) overtimePayView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(buildCompensateOption(true));
			} else if (1 == tag) {
				jsonArray.add(buildCompensateOption(false));
			}
		}

		jsonArray.add(buildReasonOption());
		return jsonArray;
	}

	/**
	 * If collectOptions throws, optionSettings keeps its previous value.
	 */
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
			TextFieldView tmpField = null;
			// Only 602 maps to a field; any other request code returns without changes. A result
			// missing the "workflow_check_type" extra is treated as 0, which makes compensation
			// optional.
			switch (requestCode) {
				case 602:
					tmpField = overtimePayView;
					break;
			}
			if (tmpField == null) {
				return;
			} else {
				tmpField.setTextItemValue(getAllowBlankLabel(approverType));
				overtimePayView.setTag(approverType);
			}
		}
	}
}
