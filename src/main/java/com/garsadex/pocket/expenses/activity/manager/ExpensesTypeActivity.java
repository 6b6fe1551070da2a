/*
 * Edits the list of expense types: it loads them in the background, lets the user add, edit,
 * delete and drag to reorder them, and uploads the whole list when Finish is tapped. typeList is
 * the working list shown by typeAdapter, while originalTypeList holds deep clones taken at load
 * time. The title bar buttons compare the two with CollectionUtils.isSame to decide whether to
 * confirm a discard or to submit. Add and edit dialogs launch ExpensesIconActivity with request
 * codes 1000 and 1001, and onActivityResult feeds the returned type back into whichever dialog is
 * still showing, with currentType linking dialog, picker result and the final add or update.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.adapter.TypeListAdapter;
import com.garsadex.pocket.expenses.service.PurchaseTypeService;
import com.garsadex.pocket.expenses.vo.PurchaseTypeListVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.expenses.wedgit.FootView;
import com.garsadex.pocket.expenses.wedgit.TypeDialogBuilderHolder;
import com.garsadex.pocket.expenses.wedgit.TypeEditDialogBuilderHolder;
import com.garsadex.pocket.logging.log;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用类型Activity
 */
public class ExpensesTypeActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener {

    private DragSortListView listView;
    protected TypeListAdapter typeAdapter;
    protected RelativeLayout addFormLayout; // 添加form
    /**
     * Working list; every add, update, delete and drop changes it and then passes it to
     * typeAdapter.setTypes.
     */
    public List<PurchaseTypeVo> typeList = new ArrayList<PurchaseTypeVo>();// 费用类型列表
    /**
     * Baseline filled only by loadTypes with cloneDeep copies, so in-place edits to the objects in
     * typeList leave it unchanged and the cancel and finish checks can see them.
     */
    public List<PurchaseTypeVo> originalTypeList = new ArrayList<PurchaseTypeVo>();//原先的费用类型列表
    private TypeDialogBuilderHolder.TypeAddDialogBuilder typeAddDialog; // 添加费用类型dialog
    private TypeEditDialogBuilderHolder.TypeEditDialogBuilder typeEditDialog; // 编辑费用类型dialog
    private ImageWorker imageFetcher;//图片下载工具
    /**
     * The type being added or edited; onActivityResult replaces it with the picker's returned
     * copy, and it is the object the add or update finally stores.
     */
    private PurchaseTypeVo currentType;//费用类型

    /**
     * 添加费用类型时ListView最后面的提醒View
     */
    FootView footView;
    private TextView emptyView;
    private TextView retryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetcher handed to the dialogs' bindType calls for loading icon images.
        imageFetcher = new ImageWorker2(this).getImageFetcher();
        setContentView(R.layout.activity_expenese_type);
        initPlaceholder();
        initViews();
        // loadTypes uses footView, emptyView and retryView, which initViews sets up first.
        loadTypes();
    }

    private void initViews() {
        // Cancel on the left and Finish on the right both reach onClick by view id.
        TitleBar.create(this, this, this, this, R.string.expenses_type, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        addFormLayout = (RelativeLayout) findViewById(R.id.add_form_layout);
        listView = (DragSortListView) findViewById(android.R.id.list);
        listView.setDropListener(this);
        listView.setOnItemClickListener(this);
        typeAdapter = new TypeListAdapter(ExpensesTypeActivity.this);
        typeAdapter.setTypes(typeList);
        listView.setAdapter(typeAdapter);
        addFormLayout.setOnClickListener(this);
        footView = (FootView) findViewById(R.id.expense_type_foot);
        // Hidden until a load returns at least one type.
        footView.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        emptyView.setText(getString(R.string.expenses_type_none));
        // 空视图拦截触摸事件
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        retryView = (TextView) findViewById(R.id.tv_touch_to_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetryViewVisible(false);
                loadTypes();
            }
        });
    }

    private void initPlaceholder() {
    }

    private void showAddTypeDialog() {
        // 图标选择
        Intent iconIntent = new Intent(ExpensesTypeActivity.this, ExpensesIconActivity.class);
        // A fresh empty type; the confirm button accepts it only once the picker has given it a
        // color.
        currentType = new PurchaseTypeVo();
        iconIntent.putExtra("data", currentType);
        typeAddDialog = new TypeDialogBuilderHolder.TypeAddDialogBuilder(ExpensesTypeActivity.this);
        // Request code 1000 marks add-dialog results in onActivityResult.
        typeAddDialog.setIconIntent(iconIntent, 1000).setNameLabel(getString(R.string.expenses_type_name)).setIconLabel(getString(R.string.expenses_icon)).setTitle(getString(R.string.add_expenses_type_title)).setGridColumns(6).bindType(currentType, imageFetcher);
        typeAddDialog.getDialog().setFirstButtonText(R.string.confirm);

        typeAddDialog.getDialog().setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, then a name already in the list (-1 excludes no
                // row), then a missing color. The type is added and the dialog closed only when
                // all three pass.
                String name = typeAddDialog.getDialog().getInputText().trim();
                if (TextUtils.isEmpty(name)) {
                    // 名称为空提示
                    showCenterToastById(R.string.pl_expenses_type);
                } else if (isNameDuplicate(name, -1)) {
                    // 名称重复提示
                    showCenterToastById(R.string.expenses_name_repeat);
                } else if (TextUtils.isEmpty(currentType.color)) {
                    // 图标为空提示
                    showCenterToastById(R.string.pl_expenses_icon);
                } else {
                    addType(name, currentType);
                    typeAddDialog.getDialog().dismiss();
                }
            }
        });
        typeAddDialog.getDialog().show();
    }

    private void showEditTypeDialog(final int position) {
        // currentType starts as the list's own object; a picker result replaces it with the
        // returned copy, which updateType then stores at this position.
        currentType = typeList.get(position);
        Intent iconIntent = new Intent(ExpensesTypeActivity.this, ExpensesIconActivity.class);
        iconIntent.putExtra("data", currentType);
        typeEditDialog = new TypeEditDialogBuilderHolder.TypeEditDialogBuilder(ExpensesTypeActivity.this);
        // Request code 1001 marks edit-dialog results; in this dialog the first button deletes and
        // the second confirms.
        typeEditDialog.setIconIntent(iconIntent, 1001).setNameLabel(getString(R.string.expenses_type_name)).setName(currentType.value).setIconLabel(getString(R.string.expenses_icon)).setTitle(getString(R.string.edit_expenses_type_title)).setGridColumns(6).bindType(currentType, imageFetcher).getDialog().setFirstButtonText(R.string.delete);
        typeEditDialog.getDialog().setSecondButtonText(R.string.confirm);

        typeEditDialog.getDialog().setFirstButtonListener(new View.OnClickListener() {//删除费用类型
            @Override
            public void onClick(View v) {
                // The last remaining type cannot be deleted; an alert is shown instead and the
                // dialog stays open.
                if (typeList.size() <= 1) {
                    new MoaAlertDialog.Builder(ExpensesTypeActivity.this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.can_not_del_last)).create().showDialog();
                } else {
                    // Bounds check before removing the row at the dialog's captured position.
                    if (position < typeList.size()) {
                        typeList.remove(position);
                    }
                    typeAdapter.setTypes(typeList);
                    if (typeEditDialog.getDialog() != null) {
                        typeEditDialog.getDialog().dismiss();
                    }
                }
            }
        });

        typeEditDialog.getDialog().setSecondButtonListener(new View.OnClickListener() {//确定编辑费用类型
            @Override
            public void onClick(View v) {
                // Same checks as the add dialog, but isNameDuplicate skips this row, so keeping
                // the current name is accepted.
                String name = typeEditDialog.getDialog().getInputText().trim();
                if (TextUtils.isEmpty(name)) {
                    // 名称为空提示
                    showCenterToastById(R.string.pl_expenses_type);
                } else if (isNameDuplicate(name, position)) {
                    // 名称重复提示
                    showCenterToastById(R.string.expenses_name_repeat);
                } else if (TextUtils.isEmpty(currentType.color)) {
                    // 图标为空
                    showCenterToastById(R.string.pl_expenses_icon);
                } else {
                    updateType(name, currentType, position);
                    typeEditDialog.getDialog().dismiss();
                }
            }
        });
        typeEditDialog.getDialog().show();

    }

    private void addType(final String name, final PurchaseTypeVo type) {
        // The name is written onto the type before it is appended at the end of the list.
        type.value = name;
        typeList.add(type);
        // 刷新列表
        typeAdapter.setTypes(typeList);
    }

    private void updateType(final String name, final PurchaseTypeVo type, int position) {
        // Removing and then inserting at the same index replaces the row. For example, editing
        // position 2 of five types leaves five types with the edited object at index 2.
        typeList.remove(position);
        type.value = name;
        typeList.add(position, type);
        // 刷新列表
        typeAdapter.setTypes(typeList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // When isSame reports a difference from the loaded list, a yes/no dialog asks
                // first: yes closes without saving and no keeps editing.
                if (!CollectionUtils.isSame(originalTypeList, typeList)) {
                    final MoaAlertDialog alertDialog = new MoaAlertDialog(ExpensesTypeActivity.this);
                    alertDialog.setTitle(getString(R.string.if_cancel_set));
                    alertDialog.setMessage("");
                    alertDialog.setNegativeText(getString(R.string.no));
                    alertDialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismissDialog();
                        }
                    });
                    alertDialog.setPositiveText(getString(R.string.yes));
                    alertDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismissDialog();
                            finish();
                        }
                    });
                    alertDialog.showDialog();
                } else {
                    finish();
                }
                break;
            case R.id.view_title_right:
                // Only a changed list is submitted; otherwise Finish just closes.
                if (!CollectionUtils.isSame(originalTypeList, typeList)) {
                    showProgress(R.string.commiting);
                    // Sends the whole typeList, in its current order, in one request.
                    PurchaseTypeService.setPurchaseType(typeList, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void baseValue, List<Void> valueList) {
                            // Both callbacks post to the UI thread and do nothing once the
                            // activity is finishing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        // onRefresh is the same call hideLoading makes when a load
                                        // ends.
                                        onRefresh();
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        log.error("ExpensesTypeActivity", "errorCode:" + errorCode);
                                        // On failure the screen stays open with the edited list
                                        // intact, and ErrorMessages turns the error code into the
                                        // toast text.
                                        onRefresh();
                                        showCenterToast(new ErrorMessages().resolveErrorString(ExpensesTypeActivity.this, errorCode));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.add_form_layout:
                showAddTypeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item where it started changes nothing.
        if (from != to) {
            // The adapter reorders first, then typeList is rebuilt from the adapter's order so
            // that the two agree.
            typeAdapter.move(from, to);
            typeList.clear();
            typeList.addAll(typeAdapter.getTypes());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CollectionUtils.isValidIndex(typeAdapter.getTypes(), position)) {
            showEditTypeDialog(position);
        }
    }

    /**
     * Exact, case-sensitive match against each type's value, skipping excludePosition and null
     * entries. For example, with [Meal, Taxi], checking "Meal" with excludePosition 0 returns
     * false but with -1 returns true. An empty name returns false.
     */
    private boolean isNameDuplicate(String newName, int excludePosition) {
        boolean isDuplicate = false;
        if (!TextUtils.isEmpty(newName) && CollectionUtils.isNotEmpty(typeList)) {
            for (int i = 0; i < typeList.size(); i++) {
                if (i != excludePosition) {
                    PurchaseTypeVo type = typeList.get(i);
                    if (type != null && newName.equals(type.value)) {
                        isDuplicate = true;
                        break;
                    }
                }
            }
        }
        return isDuplicate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks or missing data leave both dialogs unchanged.
        if (resultCode == RESULT_OK && data != null) {
            PurchaseTypeVo typeVo = data.getParcelableExtra("data");
            if (typeVo != null) {
                currentType = typeVo;
            }
            // The new picker intent carries the latest currentType, so a second trip to the picker
            // receives the last choice.
            Intent mIntent = new Intent(ExpensesTypeActivity.this, ExpensesIconActivity.class);
            mIntent.putExtra("data", currentType);
            // A result is applied only to the dialog that matches the request code, and only while
            // that dialog is still showing. The returned copy is then rebound to that dialog.
            if (requestCode == 1000 && typeVo != null) {
                if (typeAddDialog != null && typeAddDialog.getDialog() != null && typeAddDialog.getDialog().isShowing()) {
                    typeAddDialog.setIconIntent(mIntent, 1000);
                    typeAddDialog.bindType(typeVo, imageFetcher);
                    typeAddDialog.getDialog().show();
                }
            } else if (requestCode == 1001 && typeVo != null) {
                if (typeEditDialog != null && typeEditDialog.getDialog() != null && typeEditDialog.getDialog().isShowing()) {
                    typeEditDialog.setIconIntent(mIntent, 1001);
                    typeEditDialog.bindType(typeVo, imageFetcher);
                    typeEditDialog.getDialog().show();
                }
            }
        }
    }

    void loadTypes() {
        // The network fetch runs off the UI thread, and onPostExecute fills both lists.
        BackgroundTask2<Void, Void, OnReturnResultWithCode<PurchaseTypeListVo>> task = new BackgroundTask2<Void, Void, OnReturnResultWithCode<PurchaseTypeListVo>>() {
            @Override
            protected OnReturnResultWithCode<PurchaseTypeListVo> doInBackground(Void... params) {
                // showLoading posts its work with runOnUiThread, so it can be called here from the
                // background thread.
                showLoading();
                return PurchaseTypeService.getPurchaseTypeLineNet();
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<PurchaseTypeListVo> result) {
                // A result that arrives after the activity started finishing is ignored.
                if (!isFinishing()) {
                    hideLoading();
                    // A failed load shows the retry view; tapping it hides the view and calls
                    // loadTypes again.
                    if (result.error) {
                        setRetryViewVisible(true);
                    } else {
                        // A missing payload or a missing purchaseTypes list counts as an empty
                        // result and shows the empty view.
                        ArrayList<PurchaseTypeVo> items = new ArrayList<PurchaseTypeVo>();
                        if (result.data != null && result.data.purchaseTypes != null) {
                            items.addAll(result.data.purchaseTypes);
                        }
                        // Both lists are cleared even on an empty result, so a reload replaces the
                        // rows rather than appending to them.
                        typeList.clear();
                        originalTypeList.clear();
                        if (items != null && items.size() > 0) {
                            footView.setVisibility(View.VISIBLE);
                            typeList.addAll(items);
                            for (PurchaseTypeVo purchaseType : items) {
                                // Deep clones keep the baseline apart from later in-place edits,
                                // such as updateType setting value on the same object.
                                originalTypeList.add(purchaseType.cloneDeep());
                            }
                            typeAdapter.setTypes(typeList);
                        } else {
                            setEmptyViewVisible(true);
                        }
                    }

                }
            }
        };
        // Above GINGERBREAD_MR1 the task runs on AsyncTask's shared thread pool; older versions
        // use plain execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * This and the three helpers below post their view changes with runOnUiThread, so they work
     * from doInBackground as well as from the UI thread.
     */
    public final void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressMessage("");
            }
        });
    }

    public final void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    protected final void setEmptyViewVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected final void setRetryViewVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
