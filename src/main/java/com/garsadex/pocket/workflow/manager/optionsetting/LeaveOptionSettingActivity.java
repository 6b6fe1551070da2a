/*
 * Lets a manager configure the leave request form (workflow type 3), chiefly whether its
 * leave-type field is required, optional or left out. Incoming settings arrive as a JSON array
 * string in the launching intent. loadExtras parses them into the shared optionSettings array, and
 * initData binds the matching leavetype entry to the field. Tapping the field opens a chooser
 * under request code 801, and its result sets both the field's label and its integer tag.
 * collectOptions turns that tag into a fresh JSON array, which the title bar buttons return to the
 * caller as a string under extra_option_setting.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.NumberFormat;

public class LeaveOptionSettingActivity extends OptionSettingActivity {

	/**
	 * Created in setupTitleBar; onCreate sets its centre title after initViews, so it must exist
	 * by then.
	 */
	protected TitleBar titleBar5;
	
	/**
	 * The tag on this field holds the leave-type choice: 0 means optional, 1 means required, and
	 * any other value leaves the item out of collectOptions.
	 */
	protected TextFieldView leaveTypeField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The workflow type is set after super.onCreate and before initViews, so any base-class use
		// of workflowType during onCreate still sees the old value.
		workflowType = "3";
		setContentView(R.layout.activity_leave_option_setting);
		super.initViews();
		titleBar5.setCenterItemResource(R.string.leave_option);
	}

    @Override
    public void loadExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // 加载选项设置
            String optionSetting = intent.getStringExtra("extra_option_setting");
            // An absent or empty extra leaves optionSettings as it was.
            if (!TextUtils.isEmpty(optionSetting)) {
                // 创建一个JsonParser
                JsonParser parser = new JsonParser();
                try {
                    JsonArray optionSettingArray = parser.parse(optionSetting).getAsJsonArray();

                    if (optionSettingArray != null) {
                    	// The existing optionSettings array is cleared and refilled rather than
                    	// replaced by a new one.
                    	ApplyRequestHelper.clearArray(optionSettings);
                    	optionSettings.addAll(optionSettingArray);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is only logged, and the previous contents of optionSettings
                    // are kept.
                    e.printStackTrace();
                }
            }

            // 加载新建还是修改
            String createOrEdit = intent.getStringExtra("extra_create_or_edit");
            if (!TextUtils.isEmpty(createOrEdit)) {
            	// The extra must spell a Mode constant name exactly; for example, the string
            	// Create selects Mode.Create.
            	mode = Mode.valueOf(createOrEdit);
            }
        }
    }

	@Override
	protected void setupTitleBar() {
		// The left item is the back image and the right item is the finish text; both end the
		// screen with RESULT_OK and the options as a JSON string.
		this.titleBar5 = TitleBar.create(this, this, this, this, R.string.leave_option, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {

                    Intent intent = new Intent();
                    // saveOptions assigns a new array to optionSettings, so the intent carries
                    // what the field shows now.
                    saveOptions();
                    intent.putExtra("extra_option_setting", optionSettings == null ? "" : optionSettings.toString());

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    ActivityUtils.finishWithAnimation(LeaveOptionSettingActivity.this);

                } else if (v.getId() == R.id.view_title_right) {

                    Intent intent = new Intent();
                    // The finish path keeps the same optionSettings object and refills it with the
                    // collected items.
                    JsonArray editedList = collectOptions();

                    if (editedList != null) {
                    	ApplyRequestHelper.clearArray(optionSettings);
                    	optionSettings.addAll(editedList);
                    }

                    intent.putExtra("extra_option_setting", optionSettings == null ? "" : optionSettings.toString());

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    ActivityUtils.finishWithAnimation(LeaveOptionSettingActivity.this);
                }
				
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		
		// mode must already hold the value from the intent here: creating shows only the finish
		// item, and editing shows only the back item.
		if (mode == Mode.Create) {
			// hide left item
			this.titleBar5.hideLeftItem(0);
		} else {
			// hide right item
			this.titleBar5.hideRightItem(0);
		}

	}
	
	@Override
    public void onBackPressed() {
        // Unlike the title bar back item, the system back key neither saves the options nor puts
        // them into a result.
        super.onBackPressed();
        ActivityUtils.finishWithAnimation(this);
    }
	@Override
	protected void initLayout() {
		this.leaveTypeField = (TextFieldView)findViewById(R.id.tfv_leavetype);
		
		// Request code 801 must match the case handled in onActivityResult.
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
			

			// Tag 2 is the default, so the leave-type item is omitted unless bindAllowBlankField
			// changes the tag from a saved entry.
			this.leaveTypeField.setTag(2);
			
			if(optionSettings != null) {
				int size = optionSettings.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JsonObject jsonObject = optionSettings.get(i).getAsJsonObject();
						// An item without an id throws here, and the catch below ends the whole
						// loop.
						String id = jsonObject.get("id").getAsString();

						if ("leavetype".equals(id)) {
							// Only the item with id leavetype is bound, with the same default 2
							// that was set above.
							this.bindAllowBlankField(2, jsonObject, leaveTypeField);						
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
	/**
	 * Each create method builds one fixed form item as a JSON object with label, id, xtype,
	 * allowBlank, leaf and deleteAble; only the labels come from string resources.
	 */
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
	 * allowBlank comes from the field's tag through collectOptions: true for tag 0 and false for
	 * tag 1.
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
		jobj.addProperty("xtype", "timefield");
		jobj.addProperty("allowBlank", true);
		JsonObject atts = new JsonObject();
		// The max attribute is written as the string -1, not as a number.
		atts.addProperty("max", "-1");
		jobj.add("atts", atts);
		
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}
	
	//照片证明
	public JsonObject createPhotoItem() {

		JsonObject jobj = new JsonObject();

		jobj.addProperty("label", getString(R.string.photo_prove));
		jobj.addProperty("id", "photo");
		jobj.addProperty("xtype", "photofield");
		// The photo proof item is always written with allowBlank false.
		jobj.addProperty("allowBlank", false);		
		jobj.addProperty("leaf", true);
		jobj.addProperty("deleteAble", false);

		return jobj;
	}

	@Override
	public JsonArray collectOptions() {

		// The order is fixed: leave time, leave type when one was chosen, reason, then photo. For
		// example, tag 1 gives four items with a required leavetype second, while tag 2 gives
		// three items.
		JsonArray array = new JsonArray();

		array.add(createLeaveTimeItem());
		
		// The cast assumes the tag is an Integer, as set in initData and onActivityResult.
		Integer tagObj = (Integer) this.leaveTypeField.getTag();
		if (tagObj != null) {
			if (tagObj.intValue() == 0) {
				array.add(createLeaveTypeItem(true));				
			} else if(tagObj.intValue() == 1) {
				array.add(createLeaveTypeItem(false));				
			}
		}
		
		array.add(createReasonItem());
		
		array.add(createPhotoItem());
		
		return array;
	}

	@Override
	public void saveOptions() {

		try {
			// Replaces the field with a new array; if collectOptions throws, the exception is
			// logged and the old array is kept.
			this.optionSettings = collectOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing extra counts as 0, so the leave type becomes optional.
			int allowOption = data.getIntExtra("workflow_check_type", 0);

			switch (requestCode) {
			
			case 801:
				// Label and tag are updated together, so the display matches what collectOptions
				// will write.
				this.leaveTypeField.setTextItemValue(getAllowBlankLabel(allowOption));
				this.leaveTypeField.setTag(allowOption);
				break;
				
			
			}

		}
	}
}
