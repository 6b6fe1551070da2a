/*
 * Configures the overtime request form (workflow type 9), where the adjustable choice is whether
 * the compensation-type field is required, optional or left out. initData finds the compensate
 * entry in optionSettings and binds it to the field, or sets tag 2 when there are no settings.
 * Tapping the field opens the check-type picker with the current choice under request code 601.
 * onActivityResult then stores the picked value in the field's label and tag. collectOptions reads
 * that tag to build the JSON array of form items.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 加班选项设置
 */
public class NewOverTimeOptionSettingActivity extends OptionSettingActivity {

	/**
	 * Its tag holds the compensation choice: 0 means optional, 1 means required, and other values
	 * leave the item out.
	 */
	protected TextFieldView overTimePayField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "9";
		setContentView(R.layout.activity_new_overtime_option_setting);
		super.initViews();
	}

	@Override
	protected void initLayout() {
		this.overTimePayField = (TextFieldView) findViewById(R.id.tfv_overtime_pay);
		this.overTimePayField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current tag value is passed to the picker so it opens on the present choice.
				int allowOption = getTagValue(overTimePayField.getTag());

				// Request code 601 must match the case in onActivityResult.
				ApprovalPersonPicker.startCheckTypeForResult(NewOverTimeOptionSettingActivity.this,
						overTimePayField.getItemLabelTextView().getText().toString(), allowOption,
						601);
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
		try {
			if (optionSettings != null && optionSettings.size() > 0) {
				JsonObject obj = null;
				// If several compensate entries exist, the last one wins; if there is none, obj is
				// still null when passed to bindAllowBlankField.
				for (int i = 0; i < optionSettings.size(); i++) {
					JsonObject jsonObject = optionSettings.get(i).getAsJsonObject();
					String id = jsonObject.get("id").getAsString();
					if ("compensate".equals(id)) {
						obj = jsonObject;
					}
				}
				this.bindAllowBlankField(2, obj, overTimePayField);
			} else {
				// With no saved settings, tag 2 means the compensate item is omitted.
				overTimePayField.setTag(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private JsonObject createReasonItem() {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("label", getString(R.string.reason));
		jobj.addProperty("id", "reason");
		jobj.addProperty("xtype", "textfield");
		jobj.addProperty("allowBlank", true);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);
		return jobj;
	}

	// 加班时间
	private JsonObject createOverTimeItem() {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("label", getString(R.string.overtime));
		jobj.addProperty("id", "overtime");
		jobj.addProperty("xtype", "timehourarray");
		jobj.addProperty("allowBlank", true);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);
		return jobj;
	}

	// 补偿类型
	private JsonObject createCompensateItem(boolean allowBlank) {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("label", getString(R.string.compensate_type));
		jobj.addProperty("id", "compensate");
		jobj.addProperty("xtype", "compensateType");
		jobj.addProperty("allowBlank", allowBlank);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);
		return jobj;
	}

	// 加班时长
	private JsonObject createTotalHoursItem() {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("label", getString(R.string.over_time_length));
		jobj.addProperty("id", "totalhours");
		jobj.addProperty("xtype", "totalhoursfield");
		jobj.addProperty("allowBlank", true);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);
		return jobj;
	}

	@Override
	protected JsonArray collectOptions() {
		JsonArray array = new JsonArray();
		// The order is total hours, overtime, compensation when chosen, then reason. Tag 1 gives
		// four items with a required compensate third, while tag 2 gives three items.
		array.add(createTotalHoursItem());
		array.add(createOverTimeItem());

		Integer tagObj = (Integer) this.overTimePayField.getTag();
		if (tagObj != null) {
			if (tagObj.intValue() == 0) {
				array.add(createCompensateItem(true));
			} else if (tagObj.intValue() == 1) {
				array.add(createCompensateItem(false));
			}
		}

		array.add(createReasonItem());
		return array;
	}

	@Override
	protected void saveOptions() {
		try {
			// Replaces optionSettings; a failure is logged and the old array is kept.
			this.optionSettings = collectOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing extra reads as 0, so compensation becomes optional.
			int allowOption = data.getIntExtra("workflow_check_type", 0);

			switch (requestCode) {
			case 601:// 补偿类型
				this.overTimePayField.setTextItemValue(getAllowBlankLabel(allowOption));
				this.overTimePayField.setTag(allowOption);
				break;
			}

		}
	}

}
