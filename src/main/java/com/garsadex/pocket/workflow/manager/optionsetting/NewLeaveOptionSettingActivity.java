/*
 * Configures the newer leave request form (workflow type 14), where the adjustable choice is
 * whether the leave-type field is required, optional or left out. initData reads the leavetype
 * entry from the inherited optionSettings array and binds it to the field. Tapping the field opens
 * a chooser under request code 801, and its result sets the field's label and integer tag.
 * collectOptions builds a fresh JSON array from that tag plus fixed total-day, leave-time, reason
 * and photo items. The title bar buttons return that array as a string under extra_option_setting.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.NumberFormat;

public class NewLeaveOptionSettingActivity extends OptionSettingActivity {
	

	/**
	 * Created in setupTitleBar and given its centre title in onCreate after initViews.
	 */
	protected TitleBar titleBar6;		
	
	/**
	 * Its tag holds the choice: 0 means optional, 1 means required, and other values omit the
	 * leave-type item.
	 */
	protected TextFieldView leaveTypeField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "14";
		setContentView(R.layout.activity_new_leave_option_setting);
		super.initViews();
		titleBar6.setCenterItemResource(R.string.leave_option);
	}

	@Override
	protected void setupTitleBar() {
		// Back image on the left and finish text on the right; both return RESULT_OK with the
		// options serialized as a JSON string.
		this.titleBar6 = TitleBar.create(this, this, this, this, R.string.leave_option, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {

                    Intent intent = new Intent();
                    // saveOptions assigns a fresh array to optionSettings before it is serialized.
                    saveOptions();
                    intent.putExtra("extra_option_setting", optionSettings == null ? "" : optionSettings.toString());

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    ActivityUtils.finishWithAnimation(NewLeaveOptionSettingActivity.this);

                } else if (v.getId() == R.id.view_title_right) {

                    Intent intent = new Intent();
                    // Here the existing optionSettings object is cleared and refilled instead of
                    // replaced.
                    JsonArray editedList = collectOptions();

                    if (editedList != null) {
                    	ApplyRequestHelper.clearArray(optionSettings);
                    	optionSettings.addAll(editedList);
                    }

                    intent.putExtra("extra_option_setting", optionSettings == null ? "" : optionSettings.toString());

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    ActivityUtils.finishWithAnimation(NewLeaveOptionSettingActivity.this);
                }
				
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		
		// mode must already hold its value here: creating shows only finish, and editing shows
		// only back.
		if (mode == Mode.Create) {
			// hide left item
			this.titleBar6.hideLeftItem(0);
		} else {
			// hide right item
			this.titleBar6.hideRightItem(0);
		}

	}	

	@Override
    public void onBackPressed() {
        // The system back key returns without putting the options into a result.
        super.onBackPressed();
        ActivityUtils.finishWithAnimation(this);
    }
	@Override
	protected void initLayout() {
		this.leaveTypeField = (TextFieldView)findViewById(R.id.tfv_leavetype);
		
		// Request code 801 pairs with the case in onActivityResult.
		setupFieldClick(this, this.leaveTypeField, 801);

		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initData() {
		try {
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(1);
			

			// Default tag 2 leaves the leave-type item out unless a saved entry rebinds the field.
			this.leaveTypeField.setTag(2);
			
			if(optionSettings != null) {
				int size = optionSettings.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JsonObject jsonObject = optionSettings.get(i).getAsJsonObject();
						String id = jsonObject.get("id").getAsString();
						if ("leavetype".equals(id)) {
							// An entry without allowBlank throws here, and the catch below logs it
							// and ends the loop.
							boolean allowBlank = jsonObject.get("allowBlank").getAsBoolean();
							this.bindAllowBlankField(2, jsonObject, leaveTypeField);						
						} 
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
	public JsonObject createReasonItem() {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.reason));
		jobj.addProperty("id", "reason");
		jobj.addProperty("xtype", "textfield");
		jobj.addProperty("allowBlank", true);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}	
	
	
	/**
	 * allowBlank is true for tag 0 and false for tag 1, as chosen in collectOptions.
	 */
	public JsonObject createLeaveTypeItem(boolean allowBlank) {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.leavetype));
		jobj.addProperty("id", "leavetype");
		jobj.addProperty("xtype", "leavetype");
		jobj.addProperty("allowBlank", allowBlank);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}		
	
	
	public JsonObject createLeaveTimeItem() {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.leave_time));
		jobj.addProperty("id", "leavetime");
		// Time uses xtype timehourarray, with the max attribute stored as the string 10.
		jobj.addProperty("xtype", "timehourarray");
		jobj.addProperty("allowBlank", true);
		JsonObject atts = new JsonObject();
		atts.addProperty("max", "10");
		jobj.add("atts", atts);
		
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}	
	
	
	public JsonObject createTotalDayItem() {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.leave_totalday));
		jobj.addProperty("id", "totalday");
		jobj.addProperty("xtype", "totaldayfield");
		jobj.addProperty("allowBlank", true);
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}	
		
	/**
	 * This photo item carries no allowBlank key at all.
	 */
	public JsonObject createPhotoItem() {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.photo_prove));
		jobj.addProperty("id", "photo");
		jobj.addProperty("xtype", "photofield");
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}

	@Override
	public JsonArray collectOptions() {

		// The order is fixed: leave type when chosen, total days, leave time, reason, then photo.
		// Tag 0 gives five items starting with an optional leavetype, while tag 2 gives four
		// starting with totalday.
		JsonArray array = new JsonArray();
		
		// The cast assumes the tag is an Integer, as set in initData and onActivityResult.
		Integer tagObj = (Integer) this.leaveTypeField.getTag();
		if (tagObj != null) {
			if (tagObj.intValue() == 0) {
				array.add(createLeaveTypeItem(true));				
			} else if(tagObj.intValue() == 1) {
				array.add(createLeaveTypeItem(false));				
			}
		}
		
		array.add(createTotalDayItem());
		
		array.add(createLeaveTimeItem());

		
		array.add(createReasonItem());
		
		array.add(createPhotoItem());
		
		return array;
	}

	@Override
	public void saveOptions() {

		try {
			// Exceptions are logged, and the previous array is kept.
			this.optionSettings = collectOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing extra counts as 0, which makes the leave type optional.
			int allowOption = data.getIntExtra("workflow_check_type", 0);

			switch (requestCode) {
			
			case 801:
				this.leaveTypeField.setTextItemValue(getAllowBlankLabel(allowOption));
				this.leaveTypeField.setTag(allowOption);
				break;
				
			
			}

		}
	}
}
