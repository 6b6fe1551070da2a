package com.garsadex.pocket.workflow.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.activity.apply.builtin.BuiltinBaseActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义审批 (流程类型 0 / 99) 的申请: 按流程拟制数据中的表单项 ("view") 逐项填写, 编辑时填入已有的值
 * ("data"), 提交时每项以其 itemId 为键. EXTRA_PREVIEW 时只按传入的表单设计
 * ("form_iitem_json_data") 预览, 不加载也不提交.
 */
public class CustomWorkflowApplyActivity extends BuiltinBaseActivity {

    public static final String EXTRA_PREVIEW = "extra_preview";

    private LinearLayout fieldsLayout;
    private boolean preview;

    /** The view item of each input, in order. */
    private final List<JsonObject> items = new ArrayList<JsonObject>();
    private final List<EditText> inputs = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_custom_workflow);
        preview = getIntent().getBooleanExtra(EXTRA_PREVIEW, false);
        initTitleBar(R.string.apply_workflow);
        String name = getIntent().getStringExtra("custom_name");
        if (!TextUtils.isEmpty(name)) {
            titleBar.setCenterText(name);
        }
        getItems();
        initViews();
        fieldsLayout = (LinearLayout) findViewById(R.id.ll_custom_fields);
        if (preview) {
            showFields(parseArray(getIntent().getStringExtra("form_iitem_json_data")), null);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            showError("");
            onReady();
        }
    }

    @Override
    protected void onReady() {
        loadProcessData(requestData.taskId, requestData.processId == null ? 0 : requestData.processId, 1);
    }

    @Override
    public void onProcessDataLoaded() {
        JsonArray view = processData.has("view") && processData.get("view").isJsonArray()
                ? processData.getAsJsonArray("view") : new JsonArray();
        JsonObject data = processData.has("data") && processData.get("data").isJsonObject()
                ? processData.getAsJsonObject("data") : null;
        showFields(view, data);
        JsonObject next = processData.has("isNeedAssignNext") && processData.get("isNeedAssignNext").isJsonObject()
                ? processData.getAsJsonObject("isNeedAssignNext") : null;
        if (next != null && next.has("nextTaskName")) {
            approvalStepForm.setValue(next.get("nextTaskName").getAsString());
        }
        titleBar.showRightItem(0);
        mainLayout.setVisibility(View.VISIBLE);
    }

    private static JsonArray parseArray(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new JsonParser().parse(json).getAsJsonArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JsonArray();
    }

    private static String text(JsonObject item, String key) {
        JsonElement e = item.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    /** A label and an input for each item that takes text; photo fields are left out. */
    private void showFields(JsonArray view, JsonObject data) {
        fieldsLayout.removeAllViews();
        items.clear();
        inputs.clear();
        for (JsonElement element : view) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            if ("photofield".equals(text(item, "xtype"))) {
                continue;
            }
            String label = text(item, "label");
            if (TextUtils.isEmpty(label)) {
                label = text(item, "o");
            }
            TextView labelView = new TextView(this);
            labelView.setText(label);
            labelView.setPadding(24, 16, 24, 4);
            EditText input = new EditText(this);
            input.setHint(label);
            input.setEnabled(!preview);
            String key = text(item, "itemId");
            if (data != null && !TextUtils.isEmpty(key) && data.has(key)) {
                input.setText(text(data, key));
            }
            fieldsLayout.addView(labelView);
            fieldsLayout.addView(input);
            items.add(item);
            inputs.add(input);
        }
    }

    @Override
    protected boolean canSubmit() {
        if (preview || processData == null) {
            return false;
        }
        buildSubmitParams(getIntent(), null);
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i);
            String value = inputs.get(i).getText().toString().trim();
            boolean allowBlank = !item.has("allowBlank") || item.get("allowBlank").getAsBoolean();
            if (!allowBlank && TextUtils.isEmpty(value)) {
                showCenterToast(getString(R.string.workflow_custom_field_required, text(item, "label")));
                return false;
            }
            String key = text(item, "itemId");
            submitParams.addProperty(TextUtils.isEmpty(key) ? text(item, "id") : key, value);
        }
        return true;
    }
}
