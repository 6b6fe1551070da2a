/*
 * Lets the user edit a list of custom form fields. It either returns them as a JSON array to the
 * calling screen or opens CustomWorkflowApplyActivity in preview with the same array.
 * buildFormItems renumbers the fields each time it runs, so a saved form and its preview get the
 * same field ids.
 */
package com.garsadex.pocket.workflow.custom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.garsadex.pocket.common.business.template.FormTemplateActivity;
import com.garsadex.pocket.workflow.custom.item.ItemField;

/**
 * 自定义审批的表单设计: 增删、排序表单项, 完成时把表单项 (json 数组) 交回发起界面
 * ("extra_option_setting", 有表单项时 "custom_flag" 为 true). 点标题行预览表单.
 */
public class CustomWorkflowTypeActivity extends FormTemplateActivity {

    /** The fields as the form design: ids are positional, from 10000. */
    private JsonArray buildFormItems() {
        JsonArray array = new JsonArray();
        for (int i = 0; i < fields.size(); i++) {
            ItemField field = fields.get(i);
            // Ids follow list position, so the third field gets "10002", and moving a field
            // changes its id.
            field.fieldId = "" + (10000 + i);
            // toJson also writes the older one-letter keys, so either reader can use the result.
            array.add(field.toJson());
        }
        return array;
    }

    @Override
    public void saveTemplate() {
        JsonArray items = buildFormItems();
        Intent data = new Intent();
        // An empty form returns an empty string and a custom_flag of false.
        data.putExtra("extra_option_setting", items.size() > 0 ? items.toString() : "");
        data.putExtra("custom_flag", items.size() > 0);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public ItemField createField() {
        // A new field starts as a single-line text field.
        return new ItemField("textfield");
    }

    @Override
    public void onTextClick(View v) {
        // A form with no fields is not previewed.
        if (fields.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, CustomWorkflowApplyActivity.class);
        intent.putExtra("custom_name", customName);
        intent.putExtra("form_iitem_json_data", buildFormItems().toString());
        intent.putExtra(CustomWorkflowApplyActivity.EXTRA_PREVIEW, true);
        startActivity(intent);
    }
}
