/*
 * Configures the go-out form for workflow type "12". The address field is the only setting that
 * can be changed, and its view tag holds a check type chosen through ApprovalPersonPicker with
 * request code 801. initData restores that tag from a saved "outGoingLocations" item through
 * bindAllowBlankField, or sets it to 2 when no settings are saved. collectOptions adds the
 * location field only for type 0 or 1, then always adds departure time, return time, duration and
 * reason, and saveOptions stores that array in optionSettings.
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
import com.garsadex.pocket.workflow.manager.WorkflowExtraFormFields;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

public class GoOutOptionSettingActivity extends OptionSettingActivity {
    private TextFieldView addressField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workflowType = "12";
        setContentView(R.layout.activity_goout_option_setting);
        super.initViews();
        titleBar.setCenterTextResource(R.string.go_out_option);
    }

    @Override
    protected void initLayout() {
        addressField = (TextFieldView) findViewById(R.id.tfv_goout_address);
    }

    @Override
    protected void initEvents() {
        // Passes the current type and the field's label to the picker; the choice comes back in
        // onActivityResult under request code 801.
        addressField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = getTagValue(addressField.getTag());
                String label = addressField.getItemLabelTextView().getText().toString();
                ApprovalPersonPicker.startCheckTypeForResult(GoOutOptionSettingActivity.this, label, type,
                        801);
            }
        });
    }

    @Override
    protected void initData() {
        try {
            if (optionSettings != null) {
                int count = optionSettings.size();
                if (count > 0) {
                    JsonObject address = null;
                    // Scans every item and keeps the last one whose id matches; if none matches,
                    // address stays null and is passed to bindAllowBlankField as null. An item
                    // without an "id" throws, and the exception is caught below.
                    for (int i = 0; i < count; i++) {
                        JsonObject definition = optionSettings.get(i).getAsJsonObject();
                        if ("outGoingLocations".equals(definition.get(
                                "id").getAsString())) {
                            address = definition;
                        }
                    }
                    bindAllowBlankField(2,
                            address, addressField);
                    // Returning here skips the default tag below, which applies only when
                    // optionSettings is null or empty.
                    return;
                }
            }

            addressField.setTag(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonArray collectOptions() {
        JsonArray items = new JsonArray();
        // The cast requires the tag to be an Integer; a null tag, for example after initData threw
        // before setting one, leaves the address field out.
        Integer addressType = (Integer) addressField.getTag();
        if (addressType != null) {
            // Type 0 passes true and type 1 passes false to createLocationField; any other type,
            // such as the default 2, leaves the address item out of the array.
            if (addressType == 0) {
                items.add(WorkflowExtraFormFields.createLocationField(
                        getString(R.string.goout_address), true));
            } else if (addressType == 1) {
                items.add(WorkflowExtraFormFields.createLocationField(
                        getString(R.string.goout_address), false));
            }
        }
        items.add(WorkflowExtraFormFields.createDepartureTimeField(
                getString(R.string.goout_time)));
        items.add(WorkflowExtraFormFields.createReturnTimeField(
                getString(R.string.goout_return_time)));
        items.add(WorkflowExtraFormFields.createGoOutTimeField(
                getString(R.string.goout_time_length)));
        items.add(WorkflowExtraFormFields.createReasonField(
                getString(R.string.goout_reason), true));
        return items;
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
            // A result without the extra is treated as type 0.
            int type = data.getIntExtra("workflow_check_type",
                    0);
            switch (requestCode) {
            case 801:
                // The label is shown to the user, while the numeric type goes into the tag that
                // collectOptions reads.
                addressField.setTextItemValue(getAllowBlankLabel(type));
                addressField.setTag(type);
                break;
            }
        }
    }
}
