/*
 * Configures the leave-office form for workflow type "19". The handover person and handover
 * matters fields each hold a check type in their view tag, chosen through ApprovalPersonPicker
 * with request codes 1201 and 1202. initData restores both tags from saved items through
 * bindAllowBlankField, or sets the defaults 0 and 2 when no settings are saved. collectOptions
 * always adds position, entry time, dimission time, leave reason and photo, and adds each handover
 * item only when its tag is 0 or 1. saveOptions stores the result in optionSettings.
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
import com.garsadex.pocket.workflow.manager.LeaveOfficeFields;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

public class LeaveOfficeOptionSettingActivity extends OptionSettingActivity {
    private TextFieldView handoverPersonField;
    private TextFieldView handoverMattersField;

    /**
     * Hold the last saved definitions matching each id; they stay null when there is no match, and
     * bindAllowBlankField then receives null.
     */
    private JsonObject handoverPersonJson = null, handoverMattersJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workflowType = "19";
        setContentView(R.layout.activity_leave_office_option_setting);
        super.initViews();
        titleBar.setCenterTextResource(R.string.leave_office_option_title);
    }

    @Override
    protected void initLayout() {
        handoverPersonField = (TextFieldView) findViewById(R.id.tfv_handover_person);
        handoverMattersField = (TextFieldView) findViewById(R.id.tfv_handover_matters);
        
        // Each field starts the picker with its own request code, and onActivityResult uses that
        // code to route the chosen type back to the right field.
        handoverPersonField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = getTagValue(handoverPersonField.getTag());
                String label = handoverPersonField.getItemLabelTextView().getText().toString();
                ApprovalPersonPicker.startCheckTypeForResult(LeaveOfficeOptionSettingActivity.this, label, type,
                        1201);
            }
        });
        
        handoverMattersField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = getTagValue(handoverMattersField.getTag());
                String label = handoverMattersField.getItemLabelTextView().getText().toString();
                ApprovalPersonPicker.startCheckTypeForResult(LeaveOfficeOptionSettingActivity.this, label, type,
                        1202);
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
                int count = optionSettings.size();
                if (count > 0) {
                    // Both ids are checked on every item, so a later duplicate replaces an earlier
                    // match. An item without an "id" throws, and the exception is caught below.
                    for (int i = 0; i < count; i++) {
                        JsonObject definition = optionSettings.get(i).getAsJsonObject();
                        if ("handoverPerson".equals(definition.get(
                                "id").getAsString())) {
                            handoverPersonJson = definition;
                        }
                        if ("handoverMatters".equals(definition.get(
                                "id").getAsString())) {
                            handoverMattersJson = definition;
                        }
                    }
                    // The first argument differs between the two calls (0 for person, 2 for
                    // matters), matching the defaults set below when nothing is saved.
                    bindAllowBlankField(0, handoverPersonJson, handoverPersonField);
                    bindAllowBlankField(2, handoverMattersJson, handoverMattersField);
                    return;
                }
            }
            
            // Reached only when optionSettings is null or empty: handover person defaults to 0 and
            // matters to 2, so a fresh form includes the person item and leaves out the matters
            // item.
            handoverPersonField.setTag(0);
            handoverMattersField.setTag(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonArray collectOptions() {
        JsonArray items = new JsonArray();

        // Array order follows the calls: position, entry time, dimission time, optional handover
        // person, leave reason, optional handover matters, photo.
        items.add(LeaveOfficeFields.positionItem(true));
        items.add(LeaveOfficeFields.entryTimeItem(true));
        items.add(LeaveOfficeFields.dimissionTimeItem(true));
        // Tag 0 adds the item with true and tag 1 with false; a null tag or any other value, such
        // as 2, leaves the item out.
        Integer type = (Integer) handoverPersonField.getTag();
        if (type != null) {
            if (type == 0) {
                items.add(LeaveOfficeFields.handoverPersonItem(true));
            }
            else if (type == 1) {
                items.add(LeaveOfficeFields.handoverPersonItem(false));
            }
        }
        items.add(LeaveOfficeFields.leaveReasonItem(true));
        Integer type2 = (Integer) handoverMattersField.getTag();
        if (type2 != null) {
            if (type2 == 0) {
                items.add(LeaveOfficeFields.handoverMattersItem(true));
            }
            else if (type2 == 1) {
                items.add(LeaveOfficeFields.handoverMattersItem(false));
            }
        }
        // The photo item is always added, with false.
        items.add(LeaveOfficeFields.createPhotoField(false));

        return items;
    }

    @Override
    protected void saveOptions() {
        try {
            // Replaces the whole array with the rebuilt one, so saved items not produced by
            // collectOptions are dropped.
            optionSettings = collectOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra is read as type 0. Each request code updates only its own field's
            // label and tag, and other codes are ignored.
            int type = data.getIntExtra("workflow_check_type", 0);
            switch (requestCode) {
            case 1201:
                handoverPersonField.setTextItemValue(getAllowBlankLabel(type));
                handoverPersonField.setTag(type);
                break;
            case 1202:
                handoverMattersField.setTextItemValue(getAllowBlankLabel(type));
                handoverMattersField.setTag(type);
                break;
            }
        }
    }
}
