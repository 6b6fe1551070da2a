/*
 * Lets a manager configure the travel workflow (type "6") with two switches: whether the travel
 * entry asks for transport, stored as atts.transport, and whether a days entry is present.
 * initData sets the switches from optionSettings. collectOptions builds a fresh list of travel,
 * days when switched on, and reason. saveOptions instead edits the existing optionSettings in
 * place, then reorderOptions puts its entries in order.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.common.WorkflowOptionLookup;
import com.garsadex.pocket.workflow.widget.SwitchTextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 出差设置
 */
public class TravelOptionSettingActivity extends OptionSettingActivity {

	protected SwitchTextFieldView vehicleSwitch;
	protected SwitchTextFieldView accommodationSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "6";
		setContentView(R.layout.activity_travel_option_setting);
		super.initViews();
		titleBar.setCenterTextResource(R.string.travel_option);
	}

	@Override
	protected void initLayout() {
		vehicleSwitch = (SwitchTextFieldView) findViewById(R.id.stfv_vehicle);
		accommodationSwitch = (SwitchTextFieldView) findViewById(R.id.stfv_accommodation_time);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
		try {
			if (optionSettings != null) {
				JsonElement element = null;
				element = WorkflowOptionLookup.findElement(optionSettings, "travel");
				// A travel entry without atts or without atts.transport leaves the vehicle switch
				// off through the inner catch.
				if (element != null) {
					boolean transport = false;
					try {
						JsonObject jo = element.getAsJsonObject();
						transport = jo.get("atts").getAsJsonObject().get("transport").getAsBoolean();
					} catch (Exception e) {
						transport = false;
						e.printStackTrace();
					}
					vehicleSwitch.setChecked(transport);
				}

				// hasTransport can only turn the vehicle switch on, and it runs after the travel
				// entry's own value has been applied.
				if (WorkflowOptionLookup.hasTransport(optionSettings)) {
					vehicleSwitch.setChecked(true);
				}

				// The days switch depends only on whether a days entry exists; that entry's
				// allowBlank is not read.
				element = WorkflowOptionLookup.findElement(optionSettings, "days");
				if (element != null) {
					accommodationSwitch.setChecked(true);
				} else {
					accommodationSwitch.setChecked(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used by both collectOptions and saveOptions; "max" is fixed at 10 and "transport" copies the
	 * vehicle switch.
	 */
	private JsonObject buildTravelAtts() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("max", 10);
		jsonObject.addProperty("transport", vehicleSwitch.isChecked());
		return jsonObject;
	}

	private JsonObject buildTravelOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.xingcheng));
		jsonObject.addProperty("id", "travel");
		jsonObject.addProperty("xtype", "travel");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.add("atts", buildTravelAtts());
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildDaysOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.zhusu));
		jsonObject.addProperty("id", "days");
		jsonObject.addProperty("xtype", "daysfield");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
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

	@Override
	protected JsonArray collectOptions() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(buildTravelOption());
		if (accommodationSwitch.isChecked()) {
			jsonArray.add(buildDaysOption());
		}
		jsonArray.add(buildReasonOption());
		return jsonArray;
	}

	@Override
	protected void saveOptions() {
		try {

			// Only what the switches control is changed here: an existing travel entry keeps its
			// other atts keys and just gets transport updated, and other entries stay as they are
			// until reorderOptions, which keeps only travel, days and reason.
			if (optionSettings != null) {
				JsonElement je = WorkflowOptionLookup.findElement(optionSettings, "travel");
				if (je != null) {
					JsonObject jo = je.getAsJsonObject();
					if (jo.has("atts")) {
						JsonObject atts = jo.get("atts").getAsJsonObject();
						atts.addProperty("transport", vehicleSwitch.isChecked());
					} else {
						jo.add("atts", buildTravelAtts());
					}
				} else {
					optionSettings.add(buildTravelOption());
				}

				// Example: with reason then travel with atts max 10 and transport false, and both
				// switches on, transport becomes true, days is appended, and reorderOptions yields
				// travel, days, reason.
				je = WorkflowOptionLookup.findElement(optionSettings, "days");
				if (je != null) {
					if (!accommodationSwitch.isChecked()) {
						WorkflowOptionLookup.removeElement(optionSettings, je);
					}
				} else {
					if (accommodationSwitch.isChecked()) {
						optionSettings.add(buildDaysOption());
					}
				}

				if (WorkflowOptionLookup.findElement(optionSettings, "reason") == null) {
					optionSettings.add(buildReasonOption());
				}
			}
			// This runs even when optionSettings is null; reorderOptions checks for that itself.
			reorderOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rebuilds the list so the entries come in the order travel, days, reason
	private void reorderOptions() {
		if (optionSettings != null) {
			JsonElement travelElement = WorkflowOptionLookup.findElement(optionSettings, "travel");
			JsonElement dayElement = WorkflowOptionLookup.findElement(optionSettings, "days");
			JsonElement reasonElement = WorkflowOptionLookup.findElement(optionSettings, "reason");
			// Only the three elements found above are added back after clearElements.
			WorkflowOptionLookup.clearElements(optionSettings);
			if (travelElement != null) {
				optionSettings.add(travelElement);
			}

			if (dayElement != null) {
				optionSettings.add(dayElement);
			}

			if (reasonElement != null) {
				optionSettings.add(reasonElement);
			}
		}
	}
}
