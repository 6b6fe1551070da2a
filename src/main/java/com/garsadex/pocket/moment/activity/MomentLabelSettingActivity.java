/*
 * Lets the user edit the list of moment labels. labelContainer holds one AddItem row per label
 * followed by a single BottomItem add button, so the loops and counts here leave out the last
 * child. refreshData loads the categories and rebuilds the rows, while the annotated fields and
 * methods feed a form framework that validates through getErrorMessage, builds the entity through
 * getLabels, and compares with a snapshot from backupLabels to detect unsaved edits.
 * onFormDataReady saves the resulting LabelEntity and closes the page on success.
 */
package com.garsadex.pocket.moment.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.BackupWithMethod;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.FormMethod;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.wedgit.AddItem;
import com.garsadex.pocket.moment.wedgit.AddItem.OnDeletedListener;
import com.garsadex.pocket.moment.wedgit.BottomItem;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.util.DialogHelper;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签设置
 */
@FormEntity(entity=MomentLabelSettingActivity.LabelEntity.class)
public class MomentLabelSettingActivity extends BaseSubmitActivity implements OnDeletedListener {

    private LinearLayout labelContainer;
    private View retryView;

    /**
     * The three validator objects hold no data; getErrorMessage recognizes each one by identity
     * and answers "yes" when its rule holds, matching expected. Their order runs count, then
     * empty, then duplicate.
     */
    @Validate(expected = "yes", errorMsg = R.string.moment_please_add_at_least_one_label, enabled = true, order = 0)
    private Object countValidator = new Object();

    @Validate(expected = "yes", errorMsg = R.string.moment_label_cannot_be_empty, enabled = true, order = 1)
    private Object emptyValidator = new Object();

    @Validate(expected = "yes", errorMsg = R.string.moment_label_cannot_be_the_same, enabled = true, order = 2)
    private Object duplicateValidator = new Object();

    /**
     * labels holds the categories from the last load minus deleted ones; savedLabels is the
     * snapshot taken by backupLabels.
     */
    private List<MomentCategory> labels = new ArrayList<MomentCategory>();
    private List<MomentCategory> savedLabels = new ArrayList<MomentCategory>();

    @BackupWithMethod(type=FormUtils.BackupMethodType.BACKUP)
    protected void backupLabels() {
        savedLabels.clear();
        // The entries are copied into a separate list, so later removals from labels leave the
        // snapshot unchanged.
        savedLabels.addAll(labels);
    }

    @BackupWithMethod(type = FormUtils.BackupMethodType.CHECK)
    protected boolean isLabelsChanged() {
        // Rows rebuilt from the views are compared with the snapshot through List.equals, which
        // needs the same size and pairwise equal elements by MomentCategory.equals. A null result
        // (no rows) counts as a change only if the snapshot held labels.
        List<MomentCategory> l = getLabels();
        if (l == null) {
            return !savedLabels.isEmpty();
        }
        return !l.equals(savedLabels);
    }

    @FormMethod(id = 1, type = FormUtils.EntityMethodType.BUILD)
    protected List<MomentCategory> getLabels() {
        // One child means only the add button is left, so null is returned rather than an empty
        // list. Each row becomes a new MomentCategory with only category set; e.g. 3 rows plus the
        // button give 4 children, and i runs from 0 to 2.
        if (labelContainer.getChildCount() <= 1) {
            return null;
        }
        List<MomentCategory> result = new ArrayList<MomentCategory>();
        for (int i = 0; i < labelContainer.getChildCount() - 1; i++) {
            AddItem item = (AddItem) labelContainer.getChildAt(i);
            MomentCategory c = new MomentCategory();
            c.category = item.getValue();
            result.add(c);
        }
        return result;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Both views are looked up here; retryView is needed by onLoadFinished2 and by the load
        // callbacks.
        labelContainer = (LinearLayout) findViewById(R.id.ll_label_home);
        retryView = (View) findViewById(R.id.tv_touch_to_retry);
        
    }
    
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The retry tap is handled in this activity's onClick.
        retryView.setOnClickListener(this);
    }

    @Override
    public boolean shouldFocusInput() {
        return true;
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        MomentService.loadCategories(true, new CompletionCallback() {

            @Override
            public void onComplete() {
                showError("");
            }
            
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The result is handled on the UI thread because it changes views.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The result is dropped if the page is closing or destroyed.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        onRefresh();
                        // On failure the retry view is shown and the current rows are left as they
                        // are.
                        if (info.error) {
                            retryView.setVisibility(View.VISIBLE);
                            initForm();
                            return ;
                        }
                        
                        // On success every view is rebuilt: labels is replaced by the loaded list,
                        // one row is added per category, and the add button goes last; a null or
                        // empty list leaves only the add button.
                        labelContainer.removeAllViews();
                        List<MomentCategory> categoryList =  (List<MomentCategory>)info.dataList;
                        if (categoryList != null  &&  categoryList.size() > 0) {
                            labels.clear();
                            labels.addAll(categoryList);
                            for (int i = 0; i < categoryList.size(); i++) {
                                MomentCategory category = categoryList.get(i);
                                AddItem item = createLabelItem(category);
                                labelContainer.addView(item);
                            }
                            labelContainer.addView(initPictureLayout());
                        } else{
                            labelContainer.addView(initPictureLayout());
                            AppLogger.info("MomentLabelSettingActivity", "categoryList == null or categoryList.size <= 0; "
                                    + " categoryList = "+categoryList);
                        }
                        
                        initForm();
                        LayoutTransitionUtils.enableLayoutTransition(labelContainer);
                        
                    }
                });
            }
        });
    }

    private AddItem createLabelItem(MomentCategory string) {
        AddItem item = new AddItem(this);
        // Each label is capped at 6 characters. The category is stored as the row's data, so
        // onDeleted gets it back and can remove it from labels; a new row carries null.
        item.setMaxLen(6);
        if (string != null) {
            item.setValue(string.string());
            item.moveCursorToEnd();
        }
        item.saveValue();
        item.setHint(R.string.moment_enter_label_hint);
        item.setData(string);
        item.setOnDeletedListener(this);
        return item;
    }

    private View initPictureLayout() {
        BottomItem ai = new BottomItem(this);
        ai.setText(R.string.moment_add_label);
        ai.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                addNewLabel();
            }
        });
        return ai;
    }

    private void addNewLabel() {
        // 16 children means 15 label rows plus the add button, which enforces the 15-label limit
        // named in the toast.
        if (labelContainer.getChildCount() >= 16) {// 有个加号按钮
            showCenterToast(getString(R.string.moment_label_max_count_is, 15));
        } else {
            final AddItem ai = createLabelItem((MomentCategory)null);
            // Inserting at childCount - 1 places the row just before the add button, so the button
            // stays last.
            labelContainer.addView(ai, labelContainer.getChildCount() - 1);
            ai.requestEditFocus();
            // The keyboard is opened in a posted runnable, which runs on a later turn of the UI
            // thread after the row has been added.
            labelContainer.post(new Runnable() {
                
                @Override
                public void run() {
                    DialogHelper.showSoftInput(MomentLabelSettingActivity.this, ai.getEditText());
                }
            });
        }
    }

    @Override
    public void onDeleted(AddItem item, Object obj) {
        // Removes the row and its category from labels; for a row added on this page that category
        // is null.
        labelContainer.removeView(item);
        labels.remove(obj);
    }

    @Override
    public String getErrorMessage(Object errorCondition) {
        if (errorCondition == countValidator) {
            // More than one child means at least one label row exists.
            return labelContainer.getChildCount() > 1 ? "yes" : "no";
        }
        if (errorCondition == emptyValidator) {
            int count = labelContainer.getChildCount();
            // Any row whose value equals the empty string fails this rule; a value made of spaces
            // passes.
            for (int i = 0; i < count - 1; i++) {
                AddItem item = (AddItem) labelContainer.getChildAt(i);
                String value = item.getValue();
                if (value.equals("")) {
                    return "no";
                }
            }
        } else if (errorCondition == duplicateValidator) {
            int count = labelContainer.getChildCount();
            // Each pair of rows is compared once with exact, case-sensitive String.equals, so 15
            // rows give 105 pairs; e.g. "Work" and "work" both pass.
            for (int i = 0; i < count - 1; i++) {
                for (int j = i + 1; j < count - 1; j++) {
                    AddItem addItem = (AddItem) labelContainer.getChildAt(i);
                    AddItem addItem2 = (AddItem) labelContainer.getChildAt(j);
                    String label = addItem.getValue();
                    String otherLabel = addItem2.getValue();
                    if (label.equals(otherLabel)) {
                        return "no";
                    }
                }
            }
        }
        // Any other condition, and any rule that passed, answers "yes".
        return "yes";
    }
    
    private void retry() {
        retryView.setVisibility(View.GONE);
        // Hides the retry view and reloads the categories from the start.
        refreshData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_touch_to_retry:
            retry();
            break;

        default:
            // Other ids go to the base class handler.
            super.onClick(v);
            break;
        }
    }
    
    
    
    @Override
    protected void onFormDataReady(Object data) {
        // LabelEntity.labels carries EntityField id 1, the same id as the FormMethod on getLabels.
        final LabelEntity e = (LabelEntity) data;
        showProgress(R.string.submitting);
        MomentService.saveCategories(e.labels, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        onRefresh();
                        // A failed save shows the error toast and keeps the page open for another
                        // try; a successful one closes the page.
                        if (info.error) {
                            new ErrorMessages().showErrorToast(MomentLabelSettingActivity.this, info.errorCode);
                        } else {
                            finish();
                        }
                    }
                });
                
            }
        });
    }

    @Override
    protected void onConfirmExit() {
        // Only the positive button has a listener here, and it closes the page without saving.
        new MoaAlertDialog.Builder(this).setMessage(getString(R.string.sure_to_quit_edit)).setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no))
        .setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
        
    }

    @Override
    protected void onSubmitData() {
        finish();
    }

    @Override
    protected int getFormId() {
        return 0;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_moment_label_setting;
    }

    @Override
    public Object[] getTitleArgs() {
        // The title gets a cancel TextView tagged LEFT_MARKER, then a finish TextView.
        return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.label_settings);
    }

    /**
     * Holds the labels handed to onFormDataReady for saving.
     */
    public static class LabelEntity {
        @EntityField(id=1)
        public List<MomentCategory> labels;
    }
}
