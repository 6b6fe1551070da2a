/*
 * Configures the form items of workflow type "16" in the same way as the type "17" screen. Two
 * TextFieldViews carry integer tags that initData seeds either from the inherited optionSettings
 * or from defaults. Clicks open ApprovalPersonPicker under request codes 1001 and 1002, and
 * onActivityResult stores the returned type in the matching view's label and tag. collectOptions
 * turns the tags into the item array. optionSettings changes only when saveOptions runs;
 * onActivityResult here updates the views alone.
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
import com.garsadex.pocket.workflow.manager.UseSealFields;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

public class UseSealOptionSettingActivity extends OptionSettingActivity {

    /**
     * The tags on these two views hold the chosen state: 0 or 1 includes the item in
     * collectOptions, and any other value omits it.
     */
    private TextFieldView sealTypeField;
    private TextFieldView fileField;

    /**
     * Filled only when optionSettings has an entry with the matching id; if there are duplicates,
     * the last match wins.
     */
    private JsonObject sealTypeItem = null;
    private JsonObject fileItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用章流程的类型标识
        workflowType = "16";
        // Here the type is set before the layout is loaded. The only rule is that it is set before
        // initViews runs.
        setContentView(R.layout.activity_use_seal_option_setting);
        super.initViews();
        titleBar.setCenterTextResource(R.string.use_seal_option_title);
    }

    @Override
    protected void initLayout() {
        sealTypeField = (TextFieldView) findViewById(R.id.tfv_userseal_type);
        fileField = (TextFieldView) findViewById(R.id.tfv_file);
    }

    @Override
    protected void initEvents() {
        // Request code 1001 routes the picker's result back to sealTypeField; 1002 below targets
        // fileField.
        sealTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(sealTypeField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseSealOptionSettingActivity.this, sealTypeField.getItemLabelTextView().getText().toString(),
                        type, 1001);
            }
        });

        fileField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getTagValue(fileField.getTag());

                ApprovalPersonPicker.startCheckTypeForResult(UseSealOptionSettingActivity.this, fileField.getItemLabelTextView().getText().toString(),
                        type, 1002);
            }
        });
    }

    @Override
    protected void initData() {
        // A malformed entry, such as one without an "id" key, throws. The exception is logged and
        // neither the binding nor the defaults below run.
        try {
            if (optionSettings != null) {
                int len = optionSettings.size();
                if (len > 0) {
                    for (int index = 0; index < len; index++) {
                        JsonObject obj = optionSettings.get(index).getAsJsonObject();
                        // 印章用途
                        if ("officSealType".equals(obj.get("id").getAsString())) {
                            sealTypeItem = obj;
                        }
                        // 附件信息
                        if ("files".equals(obj.get("id").getAsString())) {
                            fileItem = obj;
                        }
                    }
                    // Both calls pass 2, the same value used as the default when there are no
                    // settings; collectOptions treats 2 as leaving the item out.
                    bindAllowBlankField(2, sealTypeItem, sealTypeField);
                    bindAllowBlankField(2, fileItem, fileField);
                    return;
                }
            }
            // With no settings, both tags are 2, so neither the seal type nor the files item goes
            // into the collected array.
            sealTypeField.setTag(2);
            fileField.setTag(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonArray collectOptions() {
        // The order is fixed: seal type if tagged 0 or 1, then the sealDate item always, files if
        // tagged 0 or 1, then reason and photo. With the default tags 2 and 2, the array is
        // sealDate, reason, photo.
        JsonArray array = new JsonArray();
        // 印章用途配置
        Integer tag = (Integer) sealTypeField.getTag();
        if (null != tag) {
            if (tag == 0) {
                array.add(UseSealFields.sealTypeItem(true));
            } else if (tag == 1) {
                array.add(UseSealFields.sealTypeItem(false));
            }
        }

        array.add(UseSealFields.sealDateItem(true));
        // 附件信息配置
        tag = (Integer) fileField.getTag();
        if (null != tag) {
            if (tag == 0) {
                array.add(UseSealFields.filesItem(true));
            } else if (tag == 1) {
                array.add(UseSealFields.filesItem(false));
            }
        }

        array.add(UseSealFields.createReasonField(getString(R.string.reason), true));
        array.add(UseSealFields.createPhotoField(false));
        return array;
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

        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra reads as 0. The value goes into both the label and the tag, so the
            // next click opens the picker at this value.
            int type = data.getIntExtra("workflow_check_type", 0);

            // Unknown request codes leave both fields unchanged.
            switch (requestCode) {
                case 1001: { // 印章用途
                    sealTypeField.setTextItemValue(getAllowBlankLabel(type));
                    sealTypeField.setTag(type);
                    break;
                }
                case 1002: { // 附件信息
                    fileField.setTextItemValue(getAllowBlankLabel(type));
                    fileField.setTag(type);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
