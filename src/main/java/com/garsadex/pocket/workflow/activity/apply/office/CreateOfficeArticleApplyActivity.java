/*
 * Runs an apply form whose body is a list of article rows, each with a name and a count. In create
 * mode the form starts with one blank row; in other modes it refills the reason, pictures and rows
 * from the loaded formData. formData's "view" list decides which fields exist. Each element is
 * matched by its "id" and keyed by its "itemId", and checkInput walks that same list to validate
 * the inputs and copy them into extraParams. The attachMap entries come from intent extras and the
 * approver entries from "isNeedAssignNext". Every row goes through articleLayoutHelper, so
 * initViews must have run before any row is added.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 文具领用申请
 */
public class CreateOfficeArticleApplyActivity extends OfficeBaseApplyActivity {

    /**
     * Clicking this button adds an empty article row through articleLayoutHelper; it is assigned
     * in initViews before the helper exists, but a click can only arrive after initViews has
     * finished.
     */
    protected TextView addArticleButton;
    /**
     * Container that articleLayoutHelper fills with rows; onBackPressed also uses its visibility
     * to decide whether rows count as entered input.
     */
    protected LinearLayout articleLayout;
    /**
     * Owns the article rows: it adds them, reports whether any exist, validates them and returns
     * them for submission. It is null until initViews creates it.
     */
    protected ArticleLayoutHelper articleLayoutHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apply_office_article);

        super.initialize();

        // applyType is set before createFileService because that call receives it, together with
        // apObserver.
        applyType = -30000;
        fileService = ApplyRequestHelper.createFileService(applyType, apObserver);
    }


    @Override
    protected void initViews() {
        super.initViews();

        setTitle(R.string.office_supplies_apply_title);

        // 添加文具按钮
        addArticleButton = (TextView) findViewById(R.id.tv_add_office_article);
        addArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLayoutHelper.addArticle(false);
            }
        });
        articleLayout = (LinearLayout) findViewById(R.id.ll_article_layout);
        articleLayoutHelper = new ArticleLayoutHelper(this, articleLayout);

        // 动态删除时的动画
        if (Build.VERSION.SDK_INT > 11) {
            LayoutTransition lt = new LayoutTransition();
            articleLayout.setLayoutTransition(lt);
        }
    }

    /**
     * Finishes at once when a preview is already shown or the mode is not CREATE. In create mode
     * it asks for confirmation only when something was entered. Example: with a blank reason, no
     * pictures and no rows it finishes immediately, while any one of them opens the yes/no dialog.
     */
    @Override
    public void onBackPressed() {
        // 如果已经显示申请的流转图,则直接关闭
        if (previewData != null && previewData.size() > 0) {
            finish();
            return;
        }

        // 创建页面
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            String applyReason = reasonEdit.getText().toString().trim();
            // 判断是否有内容输入
            if (articleLayoutHelper != null && articleLayout.getVisibility() == View.VISIBLE) { // 文具领用已显示
                if (!TextUtils.isEmpty(applyReason) ||
                        (proveImageGrid != null && proveImageGrid.getPictureCount() > 0) ||
                        articleLayoutHelper.hasArticles()) {
                    MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.cancel_apply));
                    builder.setPositiveText(getString(R.string.yes));
                    builder.setNegativeText(getString(R.string.no));
                    builder.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            builder.dismiss();
                        }
                    });
                    builder.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                    // The created dialog is kept in the shared alertDialog field, while the
                    // builder is what gets shown and dismissed.
                    alertDialog = builder.create();
                    builder.show();

                    // Returning here keeps the activity open until the user picks yes.
                    return;
                }
            } else {
                if (!TextUtils.isEmpty(applyReason) ||
                        (proveImageGrid != null && proveImageGrid.getPictureCount() > 0)) {
                    MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.cancel_apply));
                    builder.setPositiveText(getString(R.string.yes));
                    builder.setNegativeText(getString(R.string.no));
                    builder.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            builder.dismiss();
                        }
                    });
                    builder.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                    alertDialog = builder.create();
                    builder.show();

                    return;
                }
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Fills attachMap and extraParams for submission and returns false at the first view element
     * that fails. The reason and picture checks show a toast; the article check returns false
     * without a toast of its own. Entries put before the failing element stay in the maps.
     */
    @Override
    protected boolean checkInput() {
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            attachMap.put("processDefineId", workflowTypeId);
        }

        if (getIntent().hasExtra("extra_workflow_process_id")) {
            attachMap.put("processId", processId);
        }
        // reqId is set on every call, even when neither workflow extra is present.
        attachMap.put("reqId", startTime);

        // 判断是否有任务实例
        if (!TextUtils.isEmpty(taskInstId)) {
            attachMap.put("taskInstId", taskInstId);
        }
        if (formData != null) {
            // 下一步审批者
            Map<String, Object> assignNextEntry = this.getMapValue(formData, "isNeedAssignNext");
            if (assignNextEntry != null) {
                String nextTaskId = this.getStringValue(assignNextEntry, "nextTaskID");
                // startStepData is looked up only on the first call; later calls reuse it.
                if (startStepData == null) {
                    startStepData = findActExtByTaskId(nextTaskId);
                }

                extraParams.put("nextTaskID", this.getStringValue(assignNextEntry, "nextTaskID"));
                Map assignStepData = this.getMapValue(startStepData, "assignUser");
                extraParams.put("assignUserID", assignStepData);
                AppLogger.info(getClass().getSimpleName(), "assignUserId is " + assignStepData);

                extraParams.put("assignTaskID", getStringValue(startStepData, "taskID"));


                // 申请理由
                String applyReason = reasonEdit.getText().toString().trim();
                // The reason goes in under the fixed key "reason" here, and again under its itemId
                // in the loop below when the view list has a reason element.
                extraParams.put("reason", applyReason);
            }
        }

        // Each element is recognised by its "id", and its value is stored under the element's
        // "itemId", so formData decides the submitted keys.
        ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
        if (viewElements != null) {
            int len = viewElements.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> element = viewElements.get(i);

                // 申请文由
                if ("reason".equals(element.get("id"))) {
                    String applyReason = reasonEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(applyReason)) {
                        showCenterToastById(R.string.input_apply_reason);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), applyReason);
                }

                // 影像
                if ("photo".equals(element.get("id"))) {
                    // A missing allowBlank counts as false; the picture check fails only when the
                    // flag is true and the grid holds no pictures.
                    boolean allowBlank = element.get("allowBlank") == null ? false :
                            (Boolean) element.get("allowBlank");
                    int count = proveImageGrid.getPictureCount();
                    if (allowBlank && count <= 0) {
                        showCenterToastById(R.string.prove_not_allow_empty);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), proveImageGrid.getImageHashKeyList());
                }

                // 文具
                if ("officArticle".equals(element.get("id"))) {
                    if (!articleLayoutHelper.isValid()) {
                        return false;
                    }
                    // getArticles is only read after isValid has passed.
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), articleLayoutHelper.getArticles());
                }
            }
        }
        return true;
    }

    @Override
    protected void showPreview(JsonArray result, String processId) {
        // The base class builds the preview first. Every non-empty result then adds one more blank
        // row, so repeated non-empty previews each add a row.
        super.showPreview(result, processId);

        // 有预览结果时,添加一行默认的领用物品
        if (result != null && result.size() > 0) {
            articleLayoutHelper.addArticle(false);
        }
    }

    // 添加一行默认的领用物品
    private void clearArticles() {
        articleLayoutHelper.addArticle(false);
    }

    /*
    * 初始化表单
    * */
    private void restoreFormData() {
        String applyReasonKey = null;
        String imageKey = null;
        String articleKey = null;

        ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
        if (viewElements != null && viewElements.size() > 0) {
            int len = viewElements.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> element = viewElements.get(i);

                // 申请文由
                if ("reason".equals(element.get("id"))) {
                    applyReasonKey = this.getStringValue(element, "itemId");
                }

                // 影像
                if ("photo".equals(element.get("id"))) {
                    imageKey = this.getStringValue(element, "itemId");
                }

                // 文具
                if ("officArticle".equals(element.get("id"))) {
                    articleKey = this.getStringValue(element, "itemId");
                }
            }
        }

        // 表单自动填写的部分
        Map<String, Object> data = this.getMapValue(formData, "data");

        // 申请理由
        reasonEdit.setText(this.getStringValue(data, applyReasonKey));
        // 影像
        this.restoreImageInfos(this.getListValue(data, imageKey), proveImageGrid);

        // 文具
        String strJson = this.getJsonValue(data, articleKey);
        // The stored value is a JSON array of objects with string "name" and "count". The inner
        // try drops only a bad entry, while the outer one catches a value that is not an array.
        // Example: [{"name":"A","count":"2"}, null] adds one row and skips the null.
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JsonParser parser = new JsonParser();
                JsonArray resultArray = parser.parse(strJson).getAsJsonArray();
                if (resultArray != null && resultArray.size() > 0) {
                    int len = resultArray.size();
                    for (int i = 0; i < len; i++) {
                        try {
                            JsonElement ob = resultArray.get(i);
                            if (ob == null || ob.isJsonNull()) {
                                continue;
                            }
                            String name = ob.getAsJsonObject().get("name").getAsString();
                            String count = ob.getAsJsonObject().get("count").getAsString();
                            articleLayoutHelper.addArticle(name, count, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the form data has loaded. Create mode gets one blank row from clearArticles; other
     * modes are refilled from formData. In both cases the main layout and the title bar's right
     * button are made visible only after the content is set.
     */
    @Override
    public void onDataReady(Loader<String> loader, String data) {
        // 创建页面
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
            if (viewElements != null && viewElements.size() > 0) {
                int len = viewElements.size();
                for (int i = 0; i < len; i++) {
                    Map<String, Object> element = viewElements.get(i);
                }
            }

            clearArticles();
        } else {
            restoreFormData();
        }


        mainLayout.setVisibility(View.VISIBLE);
        titleBar.setRightButtonVisibility(View.VISIBLE);
    }
}
