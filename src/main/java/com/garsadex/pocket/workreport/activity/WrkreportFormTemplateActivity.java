/*
 * Edits the field list of a work-report form template, and any field added here is a multi-line
 * text area. When the form is new, saving returns the fields to the caller as the "data" result.
 * Otherwise saving builds a ComTemplate from the fields, the report type and the intent's groups,
 * creates it through ComTemplateService and finishes on success. The preview action opens
 * WrkReportPreviewActivity with the same field numbering that saving uses.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.business.template.FormTemplateActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WrkreportFormTemplateActivity extends FormTemplateActivity {

    private WrkReport.ReportType reportType; // 汇报类型
    private ArrayList<Group> groups; // 群对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reportType must already be set when super.onCreate returns, because its template type is
        // the index into R.array.template_type for the tips; parseIntent is what sets it.
        String[] templateTypes = getResources().getStringArray(R.array.template_type);
        setTips(templateTypes[ComTemplateService.getTemplateType(reportType)]);
        updateTitle();
    }

    @Override
    protected void setTips(String tips) {
        tipsView.setTips(tips);
    }

    private void updateTitle() {
        // Only a new form changes the title; otherwise the title set by the base class stays.
        if (isNewForm()) {
            titleBar.setCenterItemResource(R.string.custom_form2);
        }
    }

    @Override
    public void parseIntent() {
        // The report type and groups are read before super.parseIntent runs.
        reportType = (WrkReport.ReportType) getIntent().getSerializableExtra("extra_work_report_type");
        groups = getIntent().getParcelableArrayListExtra("gid_list");
        super.parseIntent();
        AppLogger.info("工作汇报类型：", reportType == null ? "null" : reportType.name());
    }

    @Override
    public void saveTemplate() {
        if (isNewForm()) {
            Intent data = new Intent();
            // The fields are copied into a new ArrayList so they can go into the result as a
            // parcelable list under "data".
            data.putParcelableArrayListExtra("data", new ArrayList<ItemField>(fields));
            setResult(RESULT_OK, data);
            finish();
        } else {
            showProgress(R.string.creating);
            ComTemplateService.createTemplate(buildTemplate(), new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the screen is already destroyed when the reply arrives, nothing
                            // is shown and no result is set.
                            if (isActivityDestroyed()) {
                                return;
                            }
                            onRefresh();
                            if (info != null && !info.error) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // A failure that returned info shows the message for its error
                                // code. With no info, a generic creation-failed message is shown
                                // instead.
                                if (info != null) {
                                    showCenterToast(new ErrorMessages().getErrorMessage(WrkreportFormTemplateActivity.this, info.errorCode));
                                } else {
                                    showCenterToastById(R.string.sign_create_fail);
                                }
                                AppLogger.info("WrkreportFormTemplateActivity", "error:" + (info == null ? "info is null" : info.errorCode));
                            }
                        }
                    });
                }
            });
        }
    }

    private ComTemplate buildTemplate() {
        ComTemplate template = new ComTemplate();

        JsonArray array = new JsonArray();
        Gson gson = new Gson();

        // Field ids are renumbered by position, so three fields get "10000", "10001" and "10002",
        // whatever ids they had before.
        for (int i = 0; i < fields.size(); i++) {
            ItemField field = fields.get(i);
            field.fieldId = "" + (10000 + i);
            array.add(field.toJson());
        }

        // All fields travel as a single attachment of type 10001, whose value is the bytes of the
        // JSON array.
        Attachment atm = new Attachment(); // 自定义项目数据
        atm.attachType = 10001;
        atm.attachValue = gson.toJson(array).getBytes();
        atm.attachInfo = "text".getBytes();


        List<Long> ids = new ArrayList<Long>(); // 保存该模板的群ID
        // groups comes from the "gid_list" extra, and null entries in it are skipped.
        for (Group group : groups) {
            if (group != null) {
                ids.add(group.getServerId());
            }
        }
        template.attachment = atm;
        template.module = 1;
        template.type = ComTemplateService.getTemplateType(reportType);
        template.groupIds = ids;
        return template;
    }

    @Override
    public void onTextClick(View v) {
        if (fields != null) {
            Intent intent = new Intent(this, WrkReportPreviewActivity.class);
            for (int i = 0; i < fields.size(); i++) {
                ItemField field = fields.get(i);
                field.fieldId = "" + (10000 + i);
            }
            // When there is a single field, its name also becomes customName for the preview.
            if (fields.size() == 1) {
                customName = fields.get(0).name;
            }
            // No "is_edit" or "title_name" extra is sent, so the preview opens outside edit mode
            // and takes its title from the report type.
            intent.putExtra("custom_name", customName);
            intent.putExtra("data_extra", fields);
            intent.putExtra("extra_work_report_type", reportType);
            startActivity(intent);
        }
    }

    @Override
    public ItemField createField() {
        return new ItemField("textareafield");
    }
}
