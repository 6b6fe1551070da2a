/*
 * Collects a work report from the screen, checks it, saves it locally and hands its pictures to
 * the upload service. onCreate reads the report type first, because the title, the hint and the
 * default period are all derived from it; it then binds views and data. The right title button
 * validates the form fields and the content and fills a WrkReport, reusing the edited one when
 * present. It turns grid pictures into attachments and runs the save and upload on one background
 * thread. On a successful save the screen closes with the report id as its result; otherwise it
 * stays open and shows an error toast.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.pojo.FormData;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.wedgit.GridLayoutView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.pocket.workreport.wedgit.ReportTimeUtils;
import com.garsadex.pocket.workreport.wedgit.WrkReportCustomFormLayout;
import com.garsadex.procuratorate.R;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 写工作汇报(日报、周报、月报): 日期、内容、图片和自定义表单. 完成时存入本地并交给发送队列, 图片先上传.
 */
public class CreateWorkReportActivity extends BaseWorkReportActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_report);
        // One worker thread runs saves in the order they are queued; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        readIntent(getIntent());
        setupTitleBar();
        findViews();
        updateTitle();
        updateHint();
        bindReport();
        checkBindData();
        loadBindData();
    }

    /** 汇报类型, 编辑时还有要编辑的汇报 */
    protected void readIntent(Intent intent) {
        reportType = (WrkReport.ReportType) intent.getSerializableExtra("extra_work_report_type");
        // With no type in the intent, the screen writes a daily report.
        if (reportType == null) {
            reportType = WrkReport.ReportType.DAILY;
        }
    }

    protected void findViews() {
        dateField = (TextFieldView) findViewById(R.id.field_report_date);
        contentEdit = (EditText) findViewById(R.id.et_report_content);
        imageGrid = (ImageGridView) findViewById(R.id.image_grid);
        formLayout = (WrkReportCustomFormLayout) findViewById(R.id.form_layout);
        annexView = (AnnexView) findViewById(R.id.annex_view);
        annexIcon = (ImageView) findViewById(R.id.img_annex);
        bindDataLayout = (GridLayoutView) findViewById(R.id.glv_binddata);
        bindDataTitle = (TextView) findViewById(R.id.tv_binddata);
        bindDataContainer = (LinearLayout) findViewById(R.id.ly_binddata);
        dateField.setOnClickListener(this);
        formLayout.setFields(itemFields, this, null);
    }

    /** 新建时的日期为当前的汇报周期 */
    protected void bindReport() {
        // A new report starts on the current period for its type.
        setReportTime(ReportTimeUtils.getCurrentReportTime(reportType));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.field_report_date) {
            Intent intent = new Intent(this, ChooseReportDateActivity.class);
            intent.putExtra("extra_work_report_type", reportType);
            // The chooser opens on the period shown now, and its result returns under
            // REQUEST_MODIFY_TIME.
            intent.putExtra("extra_default_time", reportTime);
            startActivityForResult(intent, REQUEST_MODIFY_TIME);
        }
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    @Override
    protected void onClickRightBtn() {
        String content = contentEdit.getText().toString().trim();
        for (ItemField field : formLayout.getFields()) {
            // A field that is required, or has q set, blocks sending when both its value and p are
            // empty, and it shows the same toast as empty content.
            if ((field.required || field.q) && TextUtils.isEmpty(field.value) && TextUtils.isEmpty(field.p)) {
                showToastById(R.string.wrk_report_content_empty);
                return;
            }
        }
        // Text trimmed to nothing counts as empty, so the report needs real text or at least one
        // picture; filled form fields alone are not enough.
        if (TextUtils.isEmpty(content) && imageGrid.getPictureCount() == 0) {
            showToastById(R.string.wrk_report_content_empty);
            return;
        }
        Long time = getSelectedTime();
        // Reusing the edited report keeps its id, which makes save update that row instead of
        // inserting a new one.
        final WrkReport toSend = report != null ? report : new WrkReport();
        toSend.content = content;
        toSend.reportType = reportType;
        // A chosen time wins; when getSelectedTime gives null, the current reportTime is used.
        toSend.reportDate = time != null ? time : reportTime;
        toSend.dataType = WrkReport.ReportDataType.NORMAL;
        toSend.sendStatus = SendStatus.SENDING;
        // Author and creation time are set only once, so an edited report keeps its original
        // values.
        if (TextUtils.isEmpty(toSend.createdBy)) {
            toSend.createdBy = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
            toSend.createdTime = System.currentTimeMillis();
        }
        List<FormData> forms = new ArrayList<FormData>();
        for (ItemField field : formLayout.getFields()) {
            FormData form = new FormData();
            form.setContent(field);
            forms.add(form);
        }
        toSend.formDataList = forms;
        // The pictures are read from the grid here, on the UI thread, before the work moves to the
        // background.
        final Set<UploadInfo> uploads = collectAttachments(toSend);
        showProgressDialogById(null, R.string.sending);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = save(toSend);
                if (saved) {
                    // Uploads start only after a successful save, when toSend already has its
                    // local id.
                    FileNetService.getInstance().uploadFiles(uploads, toSend);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (saved) {
                            setResult(RESULT_OK, new Intent().putExtra("extra_wrkreport_id", toSend.getId()));
                            finish();
                        } else {
                            showToastById(R.string.error_fail_to_load_data);
                        }
                    }
                });
            }
        });
    }

    /** 附件: 原有的非图片附件加上图片格中的图片; 返回要上传的图片 */
    private Set<UploadInfo> collectAttachments(WrkReport toSend) {
        // The copy leaves the attachments field untouched. Each grid picture becomes a file
        // attachment that holds the picture as JSON, and an upload entry is derived from that
        // JSON.
        List<Attachment> all = new ArrayList<Attachment>(attachments);
        Set<UploadInfo> uploads = new LinkedHashSet<UploadInfo>();
        Gson gson = new Gson();
        AttachmentService service = new AttachmentService();
        for (int i = 0; i < imageGrid.getPictureCount(); i++) {
            ImJsonParser.ImPictureOrFile picture = imageGrid.getPicture(i);
            String json = gson.toJson(picture);
            Attachment attachment = new Attachment(Attachment.ATTACH_TYPE_FILE, "picture", json, 0, null);
            all.add(attachment);
            UploadInfo info = service.toUploadInfo(attachment.attachValue);
            // A picture that gives no upload entry is still attached but is not uploaded. The
            // LinkedHashSet keeps picture order and drops any entry equal to one already added.
            if (info != null) {
                uploads.add(info);
            }
        }
        toSend.attachments = all;
        return uploads;
    }

    /** 新的汇报插入本地, 已有的更新; 成功返回 true */
    protected boolean save(WrkReport toSend) {
        try {
            // An id above zero means the report is already stored, so it is updated in place.
            if (toSend.getId() > 0) {
                WrkReportDao.getInstance().updateLocal(toSend, toSend.getId());
            } else {
                long id = WrkReportDao.getInstance().insertReport(DaoResolver.daoFor(WrkReport.class), toSend);
                // An insert that yields no positive id counts as a failure; a good id is narrowed
                // to int and stored on the report.
                if (id <= 0) {
                    return false;
                }
                toSend.setId((int) id);
            }
            return true;
        } catch (SQLException e) {
            AppLogger.error("CreateWorkReportActivity", e);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown still runs a save that is already queued but accepts no new work.
        executor.shutdown();
        super.onDestroy();
    }
}
