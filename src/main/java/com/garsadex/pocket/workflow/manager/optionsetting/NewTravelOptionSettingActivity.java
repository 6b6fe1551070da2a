/*
 * Lets a manager choose, for the travel workflow of type "10", whether each of four request fields
 * is left out, optional or required: vehicle, accommodation days, travel cost and advance cost.
 * Each field's choice is an Integer tag on its TextFieldView. initData seeds the tags from the
 * saved optionSettings, onActivityResult replaces one tag with the value a picker returns, and
 * collectOptions turns the tags into a JSON option array. That array starts with locations,
 * departure time and return time, ends with reason, and holds the chosen fields in between;
 * saveOptions stores it back into optionSettings.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 出差设置
 */
public class NewTravelOptionSettingActivity extends OptionSettingActivity {

	/**
	 * Each of these four views stores its field's setting as an Integer tag; initData seeds it,
	 * onActivityResult replaces it and collectOptions reads it back.
	 */
	protected TextFieldView vehicleView;
	protected TextFieldView accommodationTimeView;
	protected TextFieldView travelCostView;
	protected TextFieldView advanceCostView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// workflowType is set after super.onCreate but before initViews, so that call sees this
		// workflow's type.
		workflowType = "10";
		setContentView(R.layout.activity_new_travel_option_setting);
		super.initViews();
		titleBar.setCenterTextResource(R.string.chuchai_option);
	}

	@Override
	protected void initLayout() {

		vehicleView = (TextFieldView) findViewById(R.id.tfv_vehicle);

		accommodationTimeView = (TextFieldView) findViewById(R.id.tfv_accommodation_time);
		travelCostView = (TextFieldView) findViewById(R.id.tfv_travelcost);
		advanceCostView = (TextFieldView) findViewById(R.id.tfv_advancecost);

		// The request codes 601 to 604 given here are the ones onActivityResult switches on, so a
		// code changed in one place must be changed in the other.
		setupFieldClick(this, vehicleView, 601);
		setupFieldClick(this, accommodationTimeView, 602);
		setupFieldClick(this, travelCostView, 603);
		setupFieldClick(this, advanceCostView, 604);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {

		try {
			// Every field starts at tag 2, so a field with no matching saved entry stays out of
			// what collectOptions builds.
			vehicleView.setTag(2);
			accommodationTimeView.setTag(2);
			travelCostView.setTag(2);
			advanceCostView.setTag(2);

			// A null or empty optionSettings leaves all four tags at 2.
			if (optionSettings != null) {
				int length = optionSettings.size();
				if (length > 0) {
					JsonElement option;
					JsonObject jo;
					for (int i = 0; i < length; i++) {
						option = optionSettings.get(i);
						jo = option.getAsJsonObject();
						// The entry's "id" picks the view it binds to. An entry without "id" makes
						// get return null, and the resulting exception ends the loop in the catch
						// below, so later entries are not bound.
						if ("transport".equals(jo.get("id").getAsString())) {
							bindAllowBlankField(2, jo, vehicleView);
						}
						if ("days".equals(jo.get("id").getAsString())) {
							bindAllowBlankField(2, jo,
									accommodationTimeView);
						}

						if ("travelCost".equals(jo.get("id").getAsString())) {
							bindAllowBlankField(2, jo, travelCostView);
						}

						if ("advanceCost".equals(jo.get("id").getAsString())) {
							bindAllowBlankField(2, jo, advanceCostView);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fixed attributes for the locations entry: a single "max" of 10.
	 */
	private JsonObject buildLocationAtts() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("max", 10);
		return jsonObject;
	}

	/**
	 * The entries built below share one shape: a label from string resources, the "id" that
	 * initData matches on, an "xtype", "allowBlank", "leaf" true and "deleteAble" false. Only
	 * vehicle, days, travel cost and advance cost take allowBlank from the caller; the others are
	 * always optional.
	 */
	private JsonObject buildVehicleOption(boolean allowBlank) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.vehicle));
		jsonObject.addProperty("id", "transport");
		jsonObject.addProperty("xtype", "transport");
		jsonObject.addProperty("allowBlank", allowBlank);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildLocationsOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.chuchaididian));
		jsonObject.addProperty("id", "travelLocations");
		jsonObject.addProperty("xtype", "locations");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.add("atts", buildLocationAtts());
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildDaysOption(boolean allowBlank) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.zhusu));
		jsonObject.addProperty("id", "days");
		jsonObject.addProperty("xtype", "daysfield");
		jsonObject.addProperty("allowBlank", allowBlank);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	public JsonObject buildTravelCostOption(boolean allowBlank) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.travel_cost));
		jsonObject.addProperty("id", "travelCost");
		jsonObject.addProperty("xtype", "amountfield");
		jsonObject.addProperty("allowBlank", allowBlank);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	public JsonObject buildAdvanceCostOption(boolean allowBlank) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.advance_cost));
		jsonObject.addProperty("id", "advanceCost");
		jsonObject.addProperty("xtype", "amountfield");
		jsonObject.addProperty("allowBlank", allowBlank);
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

	private JsonObject buildDepartureTimeOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.chufashijian));
		jsonObject.addProperty("id", "departureTime");
		jsonObject.addProperty("xtype", "timefieldhour");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	private JsonObject buildReturnTimeOption() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("label", getString(R.string.fanhuishijian));
		jsonObject.addProperty("id", "returnTime");
		jsonObject.addProperty("xtype", "timefieldhour");
		jsonObject.addProperty("allowBlank", true);
		jsonObject.addProperty("leaf", true);
		jsonObject.addProperty("deleteAble", false);
		return jsonObject;
	}

	/**
	 * Example: vehicle tag 0, days tag 2, travel cost tag 1 and advance cost tag 2 give six
	 * entries in this order: travelLocations, departureTime, returnTime, transport with allowBlank
	 * true, travelCost with allowBlank false, reason.
	 */
	@Override
	protected JsonArray collectOptions() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(buildLocationsOption());
		jsonArray.add(buildDepartureTimeOption());
		jsonArray.add(buildReturnTimeOption());
		Integer tag;

		// Tag 0 adds the field as optional, 1 as required; any other value leaves it out
		tag = (Integer) vehicleView.getTag();
		// The cast expects an Integer tag; initData and onActivityResult set only int values,
		// which box to Integer.
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(buildVehicleOption(true));
			} else if (1 == tag) {
				jsonArray.add(buildVehicleOption(false));
			}
		}

		tag = (Integer) accommodationTimeView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(buildDaysOption(true));
			} else if (1 == tag) {
				jsonArray.add(buildDaysOption(false));
			}
		}

		tag = (Integer) travelCostView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(buildTravelCostOption(true));
			} else if (1 == tag) {
				jsonArray.add(buildTravelCostOption(false));
			}
		}

		tag = (Integer) advanceCostView.getTag();
		if (tag != null) {
			if (0 == tag) {
				jsonArray.add(buildAdvanceCostOption(true));
			} else if (1 == tag) {
				jsonArray.add(buildAdvanceCostOption(false));
			}
		}

		jsonArray.add(buildReasonOption());
		return jsonArray;
	}

	/**
	 * If collectOptions throws, the exception is printed and optionSettings keeps its previous
	 * value.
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
		// A cancelled picker, or one that returns no data, leaves the tag as it was.
		if (Activity.RESULT_OK == resultCode && data != null) {
			// A result without the "workflow_check_type" extra counts as 0, so the field becomes
			// optional.
			int approverType = data.getIntExtra("workflow_check_type", 0);

			// Example: the picker for the travel cost field (603) returns 1, so travelCostView
			// shows the label for 1 and collectOptions then adds travelCost with allowBlank false.
			// Any other request code changes nothing.
			switch (requestCode) {
				case 601:
					vehicleView.setTextItemValue(getAllowBlankLabel(approverType));
					vehicleView.setTag(approverType);
					break;

				case 602:
					accommodationTimeView.setTextItemValue(getAllowBlankLabel(approverType));
					accommodationTimeView.setTag(approverType);
					break;

				case 603:
					travelCostView.setTextItemValue(getAllowBlankLabel(approverType));
					travelCostView.setTag(approverType);
					break;

				case 604:
					advanceCostView.setTextItemValue(getAllowBlankLabel(approverType));
					advanceCostView.setTag(approverType);
					break;
			}
		}
	}
}
