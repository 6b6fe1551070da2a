/*
 * Configures the form items of workflow type "17". Four TextFieldViews each hold an integer tag
 * that decides whether, and in which variant, one item goes into the saved form. initData seeds
 * the tags from the inherited optionSettings array, or from defaults when that array is null or
 * empty. A click opens ApprovalPersonPicker with the field's label and current tag under request
 * codes 901–904, and onActivityResult writes the returned type back into that field's label and
 * tag. After each accepted result, saveOptions rebuilds optionSettings through collectOptions, so
 * the view tags are what gets saved, not the JsonObject fields.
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
import com.garsadex.pocket.workflow.manager.UseCarFields;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

public class UseCarOptionSettingActivity extends OptionSettingActivity {

    /**
     * Each view's tag is an Integer selection code. In collectOptions, 0 adds the item built with
     * true and 1 adds it built with false; any other value, or no tag, leaves the item out.
     */
    private TextFieldView carInTimeField;
    private TextFieldView destinationField;
    private TextFieldView carInfoField;
    private TextFieldView driverField;

    /**
     * Set in initData from the settings entry whose "id" matches and then handed to
     * bindAllowBlankField. If several entries share an id the last one wins, and an absent id
     * leaves the field null.
     */
    private JsonObject carInTimeItem = null;
    private JsonObject destinationItem = null;
    private JsonObject carInfoItem = null;
    private JsonObject driverItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_car_option_setting);

        // 用车流程的类型标识
        workflowType = "17";
        // Comes after the layout is inflated and after workflowType is assigned, an order the seal
        // screen keeps as well.
        super.initViews();
        titleBar.setCenterTextResource(R.string.use_car_option_title);
    }

    @Override
    protected void initLayout() {
        // findViewById returns null for these ids unless setContentView has already inflated the
        // layout that holds them.
        carInTimeField = (TextFieldView) findViewById(R.id.tfv_car_intime);
        destinationField = (TextFieldView) findViewById(R.id.tfv_car_dest);
        carInfoField = (TextFieldView) findViewById(R.id.tfv_car_info);
        driverField = (TextFieldView) findViewById(R.id.tfv_car_driver);
    }

    @Override
    protected void initEvents() {

        // Each listener passes the field's label and its current tag, read through getTagValue, to
        // the picker. The request code 901–904 is the only link onActivityResult has back to the
        // field.
        carInTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(carInTimeField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseCarOptionSettingActivity.this, carInTimeField.getItemLabelTextView().getText().toString(),
                        type, 901);
            }
        });

        destinationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(destinationField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseCarOptionSettingActivity.this, destinationField.getItemLabelTextView().getText().toString(),
                        type, 902);
            }
        });

        carInfoField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(carInfoField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseCarOptionSettingActivity.this, carInfoField.getItemLabelTextView().getText().toString(),
                        type, 903);
            }
        });

        driverField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(driverField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseCarOptionSettingActivity.this, driverField.getItemLabelTextView().getText().toString(),
                        type, 904);
            }
        });

    }

    @Override
    protected void initData() {
        // An entry that is not an object or has no "id" key throws here. The exception is logged
        // and the scan stops, and the defaults below are not applied either.
        try {
            if (optionSettings != null) {
                int len = optionSettings.size();
                if(len > 0){
                    // Entries are matched by their "id" string alone; an entry with any other id
                    // is skipped.
                    for(int index = 0; index<len;index++){
                        JsonObject obj = optionSettings.get(index).getAsJsonObject();
                        //用车时间
                        if("carInTime".equals(obj.get("id").getAsString())){
                            carInTimeItem = obj;
                        }
                        //目的地
                        if("destination".equals(obj.get("id").getAsString())){
                            destinationItem = obj;
                        }
                        //用车信息
                        if("carMessage".equals(obj.get("id").getAsString())){
                            carInfoItem = obj;
                        }
                        //是否司机
                        if("isDriver".equals(obj.get("id").getAsString())){
                            driverItem = obj;
                        }
                    }
                    // The first argument equals the default tag used below when there are no
                    // settings: 0 for the first two fields and 2 for the last two.
                    bindAllowBlankField(0, carInTimeItem, carInTimeField);
                    bindAllowBlankField(0, destinationItem, destinationField);
                    bindAllowBlankField(2, carInfoItem, carInfoField);
                    bindAllowBlankField(2, driverItem, driverField);
                    // Returning keeps the default tags below from overwriting the tags just bound.
                    return;
                }
            }
            // With no settings, the first two fields start at tag 0 and the last two at tag 2. By
            // collectOptions' rules, the last two items are then left out of the saved array.
            carInTimeField.setTag(0);
            destinationField.setTag(0);
            carInfoField.setTag(2);
            driverField.setTag(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonArray collectOptions() {
        // Builds the array in a fixed order: the carOutTime item always, then the four
        // configurable items, then the reason and photo fields always.
        JsonArray array = new JsonArray();
        array.add(UseCarFields.carOutTimeItem(true));
        // 用车时间配置
        Integer tag = (Integer) carInTimeField.getTag();
        if (null != tag) {
            // Tag 0 adds the item built with true, tag 1 the item built with false, and tag 2 or
            // null adds nothing. For example, tags 0, 1, 2, 2 give five items: carOutTime,
            // carInTime(true), destination(false), reason and photo.
            if (tag == 0) {
                array.add(UseCarFields.carInTimeItem(true));
            } else if (tag == 1) {
                array.add(UseCarFields.carInTimeItem(false));
            }
        }
        // 目的地配置
        tag = (Integer) destinationField.getTag();
        if (null != tag) {
            if (tag == 0) {
                array.add(UseCarFields.destinationItem(true));
            } else if (tag == 1) {
                array.add(UseCarFields.destinationItem(false));
            }
        }

        // 用车信息配置
        tag = (Integer) carInfoField.getTag();
        if (null != tag) {
            if (tag == 0) {
                array.add(UseCarFields.carMessageItem(true));
            } else if (tag == 1) {
                array.add(UseCarFields.carMessageItem(false));
            }
        }
        // 是否司机配置
        tag = (Integer) driverField.getTag();
        if (null != tag) {
            if (tag == 0) {
                array.add(UseCarFields.isDriverItem(true));
            } else if (tag == 1) {
                array.add(UseCarFields.isDriverItem(false));
            }
        }

        // The label comes from a string resource, so it follows the device's language setting.
        array.add(UseCarFields.createReasonField(getString(R.string.reason), true));
        array.add(UseCarFields.createPhotoField(false));
        return array;
    }

    @Override
    protected void saveOptions() {
        try {
            // optionSettings is replaced only after collectOptions returns, so an exception leaves
            // the previous array in place.
            optionSettings = collectOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result with no data, leaves tags, labels and optionSettings as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A result without this extra reads as type 0.
            int type = data.getIntExtra("workflow_check_type", 0);

            // An unknown request code changes no field but still reaches the saveOptions call
            // below.
            switch (requestCode) {
                case 901: { // 用车时间
                    carInTimeField.setTextItemValue(getAllowBlankLabel(type));
                    carInTimeField.setTag(type);
                    break;
                }
                case 902: { // 目的地
                    destinationField.setTextItemValue(getAllowBlankLabel(type));
                    destinationField.setTag(type);
                    break;
                }
                case 903: { // 用车信息
                    carInfoField.setTextItemValue(getAllowBlankLabel(type));
                    carInfoField.setTag(type);
                    break;
                }
                case 904: { // 是否司机
                    driverField.setTextItemValue(getAllowBlankLabel(type));
                    driverField.setTag(type);
                    break;
                }
                default:
                    break;
            }
            // Rebuilds optionSettings at once, so after every accepted pick the saved array
            // matches the current tags.
            saveOptions();
        }
    }
}
