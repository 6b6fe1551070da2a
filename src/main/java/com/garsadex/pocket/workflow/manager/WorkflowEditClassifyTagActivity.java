/*
 * Edits the whole set of workflow catalogs as a column of text fields and posts the result back in
 * one request. The catalog list and selected id arrive in the intent. fillItems adds one field per
 * catalog, tags each with its id, and snapshots the resulting JSON in originalJson. Rows added
 * later carry no tag, and deleting a tagged row records its id in removedIds. buildJson turns
 * editTexts and removedIds into the request body, and isChanged compares that body with the
 * snapshot to decide whether saving or leaving needs action. After a successful save, returnToList
 * brings the selection page back to the top with the selected id, and that page reloads.
 */
package com.garsadex.pocket.workflow.manager;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread.Builder;
import com.garsadex.pocket.loader.HttpAsyncThread.Callback;
import com.garsadex.pocket.loader.HttpAsyncThread.HttpMethod;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.entity.response.CatalogResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流程分类标签编辑页面
 *
 */
public class WorkflowEditClassifyTagActivity extends BaseImageCacheActivity implements View.OnClickListener {

    // 正文 输入 放置的容器
    private LinearLayout container;

    /**
     * Text fields in display order. A field's tag is its catalog id for an existing catalog and
     * null for a row the user added, which is how buildJson tells updates from new entries.
     */
    private List<EditText> editTexts = new ArrayList<EditText>();

    // 原始的信息
    private ArrayList<CatalogResponse> catalogs = new ArrayList<CatalogResponse>();

    /**
     * Ids of existing catalogs whose rows were deleted; buildJson sends them under "remove".
     */
    private List<Long> removedIds = new ArrayList<Long>();

    /**
     * Passed through unchanged to the selection page in returnToList.
     */
    private long selectedId = -1;

    /**
     * JSON of the rows as first loaded. It stays null when the page opened with no catalogs, a
     * case isChanged handles separately.
     */
    private String originalJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open, even though the page is made of text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityUtils.applyTransition(WorkflowEditClassifyTagActivity.this);

        setContentView(R.layout.activity_new_workflow_classify_tag);
        // Intent data must be read before initViews, because fillItems builds the rows from
        // catalogs.
        readIntentData();
        initViews();
    }

    private void readIntentData() {
        ArrayList<CatalogResponse> catalogResponses = getIntent()
                .getParcelableArrayListExtra("classify_tag_list");
        selectedId = getIntent().getLongExtra("classify_tag_id", -1);
        // addAll throws on a null list, so the caller must always pass "classify_tag_list".
        catalogs.addAll(catalogResponses);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        TitleBar.create(this, this, this, this, R.string.workflow_edit_classify_tag, this, new Object[] { this,
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish });

        container = (LinearLayout) findViewById(R.id.container);
        // LayoutTransition animates rows as they are added to or removed from container.
        if (Build.VERSION.SDK_INT > 11) {
            LayoutTransition transitioner = new LayoutTransition();
            container.setLayoutTransition(transitioner);
        }
        // The add button goes in first so it stays the last child; every row is then inserted just
        // before it at index childCount - 1.
        addNewTagButton();

        fillItems();
    }

    /**
     * 填充数据 主要用于修改
     */
    private void fillItems() {
        if (CollectionUtils.isNotEmpty(catalogs)) {
            for (CatalogResponse one : catalogs) {
                addItem(one);
            }
            // The snapshot is taken after every row is added, so it equals what buildJson produces
            // until the user changes something.
            originalJson = buildJson().toString();
        }
    }

    /**
     * 构建下面的新建列表
     */
    public void addNewTagButton() {
        TextView cTextView = new TextView(this);
        cTextView.setText(R.string.workflow_new_classify_tag);
        cTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The 50dp row height, the 24dp square icon and the paddings are converted to pixels for
        // the current screen density.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        cTextView.setLayoutParams(params);
        cTextView.setGravity(Gravity.CENTER_VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.add);
        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));
        cTextView.setCompoundDrawables(drawable, null, null, null);
        cTextView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()));
        cTextView.setBackgroundResource(R.drawable.list_selector);
        cTextView.setTextColor(getResources().getColor(R.color.link_color));
        container.addView(cTextView);
        cTextView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()), 0, 0, 0);
        cTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowEditClassifyTagActivity.this.addEmptyItem();
            }
        });
    }

    /**
     * 添加分类
     */
    public void addItem(final CatalogResponse one) {
        // Catalogs named like the no_title string get no row, so they appear in neither
        // saveOrUpdate nor remove.
        if (one.catalogName.equals(getString(R.string.no_title))) {
            return;
        }
        final View view = LayoutInflater.from(this).inflate(R.layout.item_costruct_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_unit_content);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setHint(R.string.workflow_input_classify_tag);
        editText.setText(one.catalogName);
        // The tag links the field to its catalog id, for buildJson and for the delete handler
        // below.
        editText.setTag(one.catalogId);
        // Names are capped at 12 characters on a single line.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        editText.setSingleLine();
        editTexts.add(editText);

        editText.clearFocus();
        // The cursor stays hidden until the field is touched. onTouch returns false, so normal
        // focus and keyboard handling still run.
        editText.setCursorVisible(false);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.setCursorVisible(true);
                return false;
            }

        });
        // Places the caret after the existing text.
        editText.setSelection(editText.getText().toString().length());
        container.addView(view, container.getChildCount() - 1);
        final ImageView imageView = (ImageView) view.findViewById(R.id.img_delete);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting an existing row removes it from editTexts and queues its id. For
                // example, deleting catalog 7 yields "remove":[7] in the next buildJson.
                editTexts.remove(editText);
                long catalogId = (Long) editText.getTag();
                removedIds.add(catalogId);
                container.removeView(view);
            }
        });
    }

    /**
     * 添加空的分类
     */
    public void addEmptyItem() {
        // Rows can be added here only while there are fewer than 100; once 100 exist, the next
        // attempt shows the limit dialog instead. Rows from fillItems count toward this limit but
        // are not checked when they are added.
        if (editTexts.size() < 100) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_costruct_edit, null);
            final EditText editText = (EditText) view.findViewById(R.id.edit_unit_content);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            editText.setHint(R.string.workflow_input_classify_tag);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            editText.setSingleLine();
            container.addView(view, container.getChildCount() - 1);
            editTexts.add(editText);
            // A new row gets focus and the keyboard at once, so the user can type its name.
            editText.requestFocus();
            KeyboardUtils2.showKeyboard(WorkflowEditClassifyTagActivity.this, editText);
            final ImageView imageView = (ImageView) view.findViewById(R.id.img_delete);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An untagged row has no server id, so deleting it only removes the field.
                    editTexts.remove(editText);
                    container.removeView(view);
                }
            });
        } else {
            showMaxDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 标题 返回
            case R.id.view_title_left:
                confirmExit();
                break;
            // 标题 确定
            case R.id.view_title_right:
                confirmEdit();
                break;
            default:
                break;
        }
    }

    /**
     * 退出时询问
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 确定分类列表
     */
    private void confirmEdit() {
        // Saving needs at least one row and no blank row. An unchanged set closes the page without
        // sending a request.
        if (CollectionUtils.isNotEmpty(editTexts)) {
            if (hasEmptyItem()) {
                showToast(getString(R.string.workflow_classify_tag_null));
            } else {
                if (isChanged()) {
                    submitCatalogs(buildJson().toString());
                } else {
                    finish();
                    ActivityUtils.onActivityFinish(this);
                }
            }
        } else {
            showToast(getString(R.string.workflow_classify_add_tag));
        }
    }

    /**
     * 提交分类标签
     *
     * @param params
     */
    private void submitCatalogs(String params) {
        // The progress dialog opened here is dismissed on the UI thread after the reply has been
        // handled.
        ProgressDialogUtils.createProgress(this, R.string.commiting);
        try {
            AppLogger.info("WorkflowEditClassifyTagActivity", "编辑分类标签" + "params:" + params);
            Builder builder = new Builder();
            String url = WorkflowUrls.addOrEditCatalogUrl();
            builder.setUrl(url);
            AppLogger.info("WorkflowEditClassifyTagActivity", "编辑分类标签" + "URL:" + url);
            builder.setMethod(HttpMethod.POST);
            // The body is the JSON string built by buildJson, sent as the POST payload.
            builder.setPostBody(params);
            builder.setCallback(new Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(final String resultData) {
                    // Replies that arrive after the page has started closing are ignored.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    WorkflowEditClassifyTagActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AppLogger.info("WorkflowEditClassifyTagActivity",
                                    "编辑分类标签" + "返回" + "resultData:" + resultData);
                            handleSubmitResult(resultData);
                            ProgressDialogUtils.dismissProgress();
                        }
                    });
                }
            });
            builder.start();
        } catch (Exception e) {
            AppLogger.info("WorkflowEditClassifyTagActivity", "创建分类标签:Exception:\n" + e.getMessage() + "\n");
        }
    }

    private void handleSubmitResult(final String resultData) {
        onRefresh();
        if (!TextUtils.isEmpty(resultData)) {
            // gson is created on first use.
            if (null == gson) {
                gson = new Gson();
            }
            BaseWorkflowResp response = null;
            try {
                response = gson.fromJson(resultData, BaseWorkflowResp.class);
            } catch (JsonParseException e) {
                AppLogger.info("WorkflowEditClassifyTagActivity", "编辑分类标签:JsonParseException:\n" + e.getMessage() + "\n");
            }
            if (response != null) {
                if (response.success) {
                    // Only the success flag leads back to the list. A failure with a message shows
                    // that message; a failure without one shows nothing.
                    returnToList();
                } else {
                    if (response.msg != null) {
                        showToast(response.msg);
                    }
                }
            } else {
                // An empty or unparsable reply shows the generic failure toast.
                showToast(getString(R.string.action_fail));
            }
        } else {
            showToast(getString(R.string.action_fail));
        }
    }

    private void returnToList() {
        Intent intent = new Intent(this, WorkflowClassifyTagActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a selection page already in the task receives this intent
        // through onNewIntent and reloads there, instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("classify_tag_id", selectedId);
        startActivity(intent);
        finish();
        ActivityUtils.onActivityFinish(WorkflowEditClassifyTagActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(WorkflowEditClassifyTagActivity.this);
    }

    /**
     * Builds {"data":{...}}. For kept catalog 5 named A, a new row B and deleted catalog 7, it
     * gives
     * {"data":{"remove":[7],"saveOrUpdate":[{"catalogName":"A","catalogId":5},{"catalogName":"B"}]}}.
     * "remove" appears only when something was deleted. With no rows left, "saveOrUpdate" is
     * omitted: {"data":{"remove":[7]}}, or {"data":{}} if nothing was deleted either.
     */
    public JsonObject buildJson() {
        JsonObject params = null;
        if (CollectionUtils.isNotEmpty(editTexts)) {
            JsonArray manage = new JsonArray();
            for (EditText one : editTexts) {
                String key = one.getText().toString();
                JsonObject element = new JsonObject();
                element.addProperty("catalogName", key);
                if (one.getTag() != null) {
                    element.addProperty("catalogId", (Long) one.getTag());
                }
                manage.add(element);
            }

            JsonObject bigObject = new JsonObject();
            JsonArray delete = new JsonArray();

            if (CollectionUtils.isNotEmpty(removedIds)) {
                for (Long catalogId : removedIds) {
                    delete.add(catalogId);
                }
                bigObject.add("remove", delete);
            }
            // "remove" is always added before "saveOrUpdate", so key order is the same on every
            // call; the string comparison in isChanged depends on that.
            bigObject.add("saveOrUpdate", manage);

            params = new JsonObject();
            params.add("data", bigObject);

        } else {

            JsonObject bigObject = new JsonObject();
            JsonArray delete = new JsonArray();
            if (CollectionUtils.isNotEmpty(removedIds)) {
                for (Long catalogId : removedIds) {
                    delete.add(catalogId);
                }
                bigObject.add("remove", delete);
            }
            params = new JsonObject();
            params.add("data", bigObject);
        }

        return params;
    }

    /**
     * 显示 数量 大于 100 提示对话框
     */
    private void showMaxDialog() {
        // A one-button dialog that only dismisses itself; the existing rows are left as they are.
        final MoaAlertDialog dialog = new MoaAlertDialog(WorkflowEditClassifyTagActivity.this,
                MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setMessage(getString(R.string.workflow_classify_tag_max));
        dialog.setPositiveText(getString(R.string.sure));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * 判断是否有修改过
     *
     * @return
     */
    private boolean isChanged() {

        // The comparison is done on text, so renaming, adding or deleting a row changes the
        // result, while retyping the same name does not.
        String newJson = buildJson().toString();
        // With no snapshot, the page reports changed only when rows were added. That happens when it
        // opened with no tags.
        if (originalJson != null && newJson != null) {
            if (originalJson.equals(newJson)) {
                return false;
            } else {
                return true;
            }
        } else {
            return CollectionUtils.isNotEmpty(editTexts);
        }
    }

    /**
     * Stops at the first blank field and gives it focus, so the user sees which one to fill.
     */
    private boolean hasEmptyItem() {
        boolean has = false;
        for (EditText one : editTexts) {
            if (one != null) {
                if (one.length() <= 0) {
                    one.requestFocus();
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    private void confirmExit() {

        // Confirmation is asked only when the rows differ from the snapshot; an unchanged page
        // closes directly.
        if (isChanged()) {
            ConfirmDialog.show(
                    WorkflowEditClassifyTagActivity.this,
                    R.string.notify_cancel_edit_message,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }
}
