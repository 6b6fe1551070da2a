/*
 * Reuses the report-creation screen to edit an existing report: it reads the stored report from
 * the intent and fills the form with its type, date, content, attachments and custom form fields.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;

import com.garsadex.pocket.workreport.pojo.FormData;

/**
 * 编辑已有的工作汇报: 汇报来自 extra_work_report_entity, 完成时更新本地并重新发送.
 */
public class EditWorkReportActivity extends CreateWorkReportActivity {

    @Override
    protected void readIntent(Intent intent) {
        super.readIntent(intent);
        // The report and its view object come from the intent after the parent has read its own
        // extras.
        report = intent.getParcelableExtra("extra_work_report_entity");
        reportVo = intent.getParcelableExtra("extra_wrkreport_vo");
        if (report != null && report.reportType != null) {
            reportType = report.reportType;
        }
        // The form fields of the report are edited in the form layout that findViews fills.
        if (report != null && report.formDataList != null) {
            // Each stored form entry is converted to an item field; null entries and entries that
            // convert to null are skipped.
            for (FormData form : report.formDataList) {
                com.garsadex.pocket.workflow.custom.item.ItemField field = form == null ? null : form.contentToItemField();
                if (field != null) {
                    itemFields.add(field);
                }
            }
        }
    }

    /** 汇报的日期、内容和附件 */
    @Override
    protected void bindReport() {
        // Without a stored report, binding falls back to the parent's behaviour for a new report.
        if (report == null) {
            super.bindReport();
            return;
        }
        setReportTime(report.reportDate);
        if (report.content != null) {
            contentEdit.setText(report.content);
            contentEdit.setSelection(contentEdit.getText().length());
        }
        showAttachments(report);
    }
}
