/*
 * Lets the user edit a tree of product categories one level at a time and send all the edits to
 * the server in one batch. The tree hangs under a synthetic root class with id 0. Entering a child
 * level pushes that class onto parentStack, and going back pops it. Before each move,
 * saveCurrentClasses compares the visible list with the snapshot taken when the level was shown.
 * It stores the resulting requests in the static pendingRequests map, keyed by that level's id.
 * Submitting flattens the map, orders it with sortRequests and sends it through
 * CrmProductSyncService.saveClassSettings, closing the screen on success.
 */
package com.garsadex.pocket.crm_product.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.adapter.CrmProductClassAdapter;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.req.CrmProductSettingReq;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.uin.widget.dslv.XLDragSortListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workreport.wedgit.AddFooterView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 产品分类管理
 */
public class CrmProductCategoryActivity extends BaseFragmentActivity implements View.OnClickListener,
        DragSortListView.DropListener, DragSortListView.RemoveListener, XLDragSortListView.CheckRemoveListener {

    /**
     * Supplies the title string for every title bar that refreshView and showRootLevel build.
     */
    public int getTitleRes() {
        return R.string.crm_product_category;
    }

    /**
     * 标题栏
     */
    protected TitleBar titleBar;

    /**
     * 拖拽列表
     */
    protected XLDragSortListView dragListView;

    /**
     * 列表适配器
     */
    protected CrmProductClassAdapter adapter;

    /**
     * 当前分类
     */
    protected List<CrmProductClass> currentClasses;

    /**
     * 空提示文本
     */
    protected TextView emptyTip;

    /**
     * 添加分类按钮
     */
    protected TextView addRootFooter;

    /**
     * 主容器
     */
    protected LinearLayout mainLayout;

    /**
     * handler
     */
    protected Handler handler = new Handler();

    /**
     * 原始分类数据
     */
    protected List<CrmProductClass> originalClasses = new ArrayList<CrmProductClass>();

    /**
     * 请求暂存
     */
    static HashMap<Long, ArrayList<CrmProductSettingReq>> pendingRequests = new HashMap<Long, ArrayList<CrmProductSettingReq>>();

    /**
     * 根分类
     */
    protected CrmProductClass rootClass = null;

    /**
     * 当前分类
     */
    protected CrmProductClass currentParent = null;

    /**
     * 分类栈
     */
    protected Stack<CrmProductClass> parentStack = new Stack<CrmProductClass>();

    /**
     * 祖先分类
     */
    protected List<CrmProductClass> ancestors = new ArrayList<CrmProductClass>();

    /**
     * 计数器
     */
    private int tempIdCounter = -1;

    // 新建的分类使用负数临时id
    private int nextTempId() {
        // Post-decrement returns -1 first, then -2, -3 and so on, so each unsaved class gets its
        // own negative id. saveCurrentClasses treats any id below zero as a class not yet on the
        // server, and sortRequests orders new classes by these ids.
        return tempIdCounter--;
    }

    /**
     * Holds the last class created from the footer; onActivityResult attaches the current list to
     * it as children.
     */
    protected CrmProductClass newClass = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_crmproduct_category);

        // 初始化根分类
        rootClass = new CrmProductClass();
        // The root is synthetic. refreshView, onBackPressed and finish test for id 0 to tell the
        // top level from a child level.
        rootClass.parent = null;
        rootClass.id = 0L;
        initViews();

        // pendingRequests is static, so without this clear, requests left by an earlier instance
        // would be sent with this session's edits.
        pendingRequests.clear();
        // 处理意图数据
        if (getIntent().hasExtra("current_product") && getIntent().hasExtra("ONE_LEVEL_PRODUCTS")) {
            // Both extras must be present. With either one missing, currentParent stays null and
            // refreshView fetches the top level from the server.
            loadFromIntent();
        }

        // 刷新视图
        refreshView();
    }

    /**
     * 从意图加载数据
     */
    private void loadFromIntent() {
        CrmProductClass current = getIntent().getParcelableExtra("current_product");
        List<CrmProductClass> all = getIntent().getParcelableArrayListExtra("ONE_LEVEL_PRODUCTS");
        // Every top-level class gets the root as its parent, so onBackPressed can step up to the
        // root by following parent links.
        rootClass.children = all;
        if (all != null) {
            for (CrmProductClass pi : all) {
                pi.parent = rootClass;
            }
        }
        if (current != null) {
            // If no class with that id is found, currentParent stays null and refreshView falls
            // back to the top level.
            CrmProductClass cur = CrmProductClass.findById(all, current.id);
            currentParent = cur;
            ancestors.clear();
            parentStack.clear();
            // addAncestors collects cur, its parent and so on up to and including rootClass.
            // Pushing that list back to front leaves rootClass at the bottom, then the chain from
            // rootClass down to cur, with cur on top.
            parentStack.push(rootClass);
            if (cur != null) {
                addAncestors(cur);
                if (ancestors != null) {
                    for (int i = ancestors.size() - 1; i >= 0; i--) {
                        parentStack.push(ancestors.get(i));
                    }
                }
            }
        }
    }

    /**
     * Follows parent links recursively, starting with the given class, and stops after the class
     * whose parent is null. For a top-level class A under rootClass the list becomes [A,
     * rootClass].
     */
    private void addAncestors(CrmProductClass product) {
        if (product != null) {
            ancestors.add(product);
            addAncestors(product.parent);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        // Retry path: after a failed fetch, tapping the tip clears currentParent. Because
        // rootClass.children is still null, refreshView then fetches the top level again.
        emptyTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyTip.setVisibility(View.GONE);
                currentParent = null;
                refreshView();
            }
        });
        dragListView = (XLDragSortListView) findViewById(android.R.id.list);
        setupAddRootFooter();
        currentClasses = new ArrayList<CrmProductClass>();
        adapter = new CrmProductClassAdapter(this, currentClasses);
        dragListView.setAdapter(adapter);
        // Dragging a row ends in drop, which reorders the adapter; a remove gesture ends in
        // remove.
        dragListView.setDropListener(this);
        dragListView.setRemoveListener(this);
        dragListView.setCheckRemoveListener(this);
        dragListView.setDragEnabled(true);
        adapter.setListener(new CrmProductClassAdapter.OnMoreClickListener() {

            @Override
            public void onMoreClick(final CrmProductClass dc, View anchor) {
                // 检查层级
                if (parentStack.size() >= 10) {
                    showCenterToastById(R.string.crm_product_category_not_exceed_10);
                    return;
                }
                // 检查名称
                if (dc == null || TextUtils.isEmpty(dc.name)) {
                    showCenterToastById(R.string.crm_product_category_cannot_null);
                    return;
                }
                // The level being left must have no blank or duplicate names, because its edits
                // are turned into requests before the user leaves it.
                if (hasInvalidName(true)) {
                    return;
                }
                // A class without children can only be entered through the dialog's first option;
                // a class with children is entered directly below.
                if (dc == null || dc.children == null || dc.children.size() <= 0) {
                    new MoaSelectDialog(CrmProductCategoryActivity.this, R.string.operation,
                            new int[] { R.string.crm_product_addchild_category, R.string.cancel },
                            new MoaSelectDialog.OnItemSelectListener() {

                                @Override
                                public void onItemSelected(int index, String text) {
									switch (index) {
                                        case 0:
                                            // Before going down, the edited visible list is
                                            // written back into currentParent.children. The tree
                                            // then keeps this level's order, names, additions and
                                            // removals for when the user returns or submits.
                                            if (currentParent != null && (currentParent.id < 0 || currentParent.children == null)) {
                                                currentParent.children = new ArrayList<CrmProductClass>();
                                            } else {
                                                currentParent.children.clear();
                                            }
                                            currentParent.children.addAll(currentClasses);
                                            // Requests are recorded while currentParent still
                                            // points at the level being left, so they are keyed by
                                            // that level's id.
                                            saveCurrentClasses();
                                            // Setting dc.parent lets onBackPressed step back up
                                            // from the new, empty level.
                                            dc.parent = currentParent;
                                            currentParent = dc;
                                            parentStack.push(dc);
                                            refreshView();
                                    }
                                }
                            }).show();
                    return;
                }
                if (dc != null && dc.children != null && dc.children.size() > 0) {
                    // Same hand-over as the dialog's first option, done without asking because the
                    // class already has children.
                    currentParent.children.clear();
                    currentParent.children.addAll(currentClasses);
                    saveCurrentClasses();
                    currentParent = dc;
                    parentStack.push(dc);
                    refreshView();
                }
            }
        });
    }

    /**
     * 刷新视图
     */
    protected void refreshView() {
        // A null currentParent means start or restart at the top. It becomes rootClass and stored
        // requests are dropped. The list is then fetched when the root has no children yet, or
        // built from the ones it has.
        if (currentParent == null) {
            currentParent = rootClass;
            // The title bar must exist before loadRootClasses calls setRightEnabled, which reads
            // its right view.
            titleBar = TitleBar.create(this, this, this, this, getTitleRes(), this, TextView.class,
                    R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
            pendingRequests.clear();
            currentClasses.clear();
            if (rootClass.children == null) {
                loadRootClasses();
            } else {
                showRootLevel();
            }
            return;
        }
        if (currentParent.id == 0L) {
            showRootLevel();
        } else {
            // A child level gets a back button instead of Cancel, and the parent's name replaces
            // the title.
            titleBar = TitleBar.create(this, this, this, this, getTitleRes(), this, ImageButton.class,
                    R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
            TextView centerView = (TextView) titleBar.getCenterView();
            if (centerView != null) {
                centerView.setText(currentParent.name);
            }
            if (addRootFooter != null) {
                String text = getString(R.string.crm_product_add_category);
                addRootFooter.setText(text);
            }
            mainLayout.setVisibility(View.VISIBLE);
            currentClasses.clear();
            originalClasses.clear();
            if (currentParent.children != null) {
                // Sorting the tree's own list keeps it in the same order as the visible list.
                // currentClasses is a separate list, so adding or removing rows leaves
                // currentParent.children unchanged until it is written back.
                CrmProductClass.sortBySortId(currentParent.children);
                currentClasses.addAll(currentParent.children);
                // saveCurrentClasses compares against this snapshot. Because each refresh replaces
                // it, a comparison only covers edits made since the level was last shown.
                originalClasses = cloneClasses(currentClasses);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like the child-level branch of refreshView, but puts Cancel on the left and uses the
     * footer text for adding a top-level class.
     */
    private void showRootLevel() {
        titleBar = TitleBar.create(this, this, this, this, getTitleRes(), this, TextView.class,
                R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        if (addRootFooter != null) {
            String text = getString(R.string.crm_product_addroot_category);
            addRootFooter.setText(text);
        }
        mainLayout.setVisibility(View.VISIBLE);
        currentClasses.clear();
        originalClasses.clear();
        if (currentParent.children != null) {
            CrmProductClass.sortBySortId(currentParent.children);
            currentClasses.addAll(currentParent.children);
            originalClasses = cloneClasses(currentClasses);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载顶层分类
     */
    private void loadRootClasses() {
        // Hides the list and disables Finish while the fetch runs; showContent enables Finish
        // again on success.
        mainLayout.setVisibility(View.GONE);
        setRightEnabled(false);
        showMessage("");
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] args) {
                return fetchClasses(args);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The cast relies on fetchClasses returning the CallbackInfo produced by
                // getClassNetSync.
                Callback.CallbackInfo<CrmProductClass> callbackInfo = (Callback.CallbackInfo<CrmProductClass>) result;
                handleResult(callbackInfo);
            }

            protected Callback.CallbackInfo<CrmProductClass> fetchClasses(Object... args) {
                return CrmProductSyncService.getClassNetSync();
            }

            protected void handleResult(Callback.CallbackInfo<CrmProductClass> callbackInfo) {
                // The fetch can outlive the screen, so a finishing or destroyed activity takes no
                // result.
                if (isFinishing() || isActivityDestroyed())
                    return;
                onRefresh();
                if (!callbackInfo.error) {
                    showContent();
                    // buildChildren receives the flat server list, parent id 0 and rootClass, and
                    // returns the classes to show at the top level.
                    List<CrmProductClass> list = CrmProductClass.buildChildren(callbackInfo.dataList,
                            0L, rootClass);
                    currentClasses.addAll(list);
                    CrmProductClass.sortBySortId(currentClasses);
                    // The root gets its own list rather than currentClasses itself, so later row
                    // edits do not reach the tree until they are written back.
                    rootClass.children = new ArrayList<CrmProductClass>();
                    rootClass.children.addAll(currentClasses);
                    currentParent = rootClass;
                    parentStack.push(rootClass);
                    originalClasses = cloneClasses(currentClasses);
                    adapter.notifyDataSetChanged();
                } else {
                    // On error only the empty tip is shown; tapping it retries the fetch.
                    showEmptyState();
                }
            }
        }.execute();
    }

    protected void setRightEnabled(boolean enable) {
        // Index 0 is the Finish button built by TitleBar.create, so titleBar must already be set.
        View right = titleBar.getRightView(0);
        right.setEnabled(enable);
    }

    protected void showEmptyState() {
        emptyTip.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    protected void showContent() {
        setRightEnabled(true);
        mainLayout.setVisibility(View.VISIBLE);
        emptyTip.setVisibility(View.GONE);
    }

    /**
     * 克隆分类列表
     */
    public List<CrmProductClass> cloneClasses(List<CrmProductClass> origin) {
        // Returns an empty list, never null, for null or empty input, so originalClasses can
        // always be iterated. The comparison in saveCurrentClasses can only detect a rename if
        // copy() gives objects that row edits leave unchanged.
        List<CrmProductClass> rc = new ArrayList<CrmProductClass>();
        if (origin != null && origin.size() != 0) {
            for (int i = 0; i < origin.size(); i++) {
                CrmProductClass dInfo = origin.get(i);
                CrmProductClass newAdded = dInfo.copy();
                rc.add(newAdded);
            }
        }
        return rc;
    }

    /**
     * Scans the list for the first class with the id and returns null for a null or empty list or
     * when nothing matches. onActivityResult uses it to find the row to remove.
     */
    public CrmProductClass findClassById(List<CrmProductClass> list, long id) {
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                CrmProductClass dInfo = list.get(i);
                if (dInfo.id == id) {
                    return dInfo;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void drop(int which, int to) {
        // A drop onto the row's own position changes nothing, so the adapter is not touched.
        if (which != to) {
            adapter.moveItem(which, to);
        }
    }

    @Override
    public void remove(int which) {
        final CrmProductClass item = adapter.getItem(which);
        // Asks for confirmation only when the class has children. Removing a class without
        // children happens at once.
        if (item.children != null && item.children.size() > 0) {
            showConfirmDialog(getString(R.string.crm_product_category_delete_hint), new Runnable() {

                @Override
                public void run() {
                    // pendingRequests is keyed by parent id, so this drops the requests stored for
                    // the level below the removed class. removeSubtreeFromCache does the same for
                    // every deeper level, so edits under a deleted class are not sent. The
                    // deletion itself is not queued here: saveCurrentClasses later finds the class
                    // in originalClasses but not in currentClasses.
                    pendingRequests.remove(item.id);
                    adapter.removeItem(which);
                    if (item.children != null && item.children.size() > 0) {
                        removeSubtreeFromCache(item.children);
                    }
                }
            });
        } else {
            pendingRequests.remove(item.id);
            adapter.removeItem(which);
        }
    }

    /**
     * Walks the subtree depth first and drops the stored requests keyed by each class's id.
     */
    private void removeSubtreeFromCache(List<CrmProductClass> subList) {
        for (CrmProductClass item : subList) {
            pendingRequests.remove(item.id);
            if (item.children != null && item.children.size() > 0) {
                removeSubtreeFromCache(item.children);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentParent != null && currentParent.id != 0L) {
            // Invalid names keep the user on this level, and the toast says why.
            if (!hasInvalidName(true)) {
                saveCurrentClasses();
                if (currentParent.children == null) {
                    currentParent.children = new ArrayList<CrmProductClass>();
                }
                currentParent.children.clear();
                currentParent.children.addAll(currentClasses);
                // The top of the stack is the level being left, so its parent becomes the level
                // shown. With stack [root, A, B] and B shown, B is popped and A is shown.
                if (!parentStack.empty()) {
                    CrmProductClass popped = parentStack.pop();
                    if (popped != null) {
                        currentParent = popped.parent;
                    }
                } else {
                    currentParent = rootClass;
                }
                refreshView();
            }
        } else {
            // At the top level, invalid names are not reported; the user is only asked whether to
            // quit.
            boolean requestNotDone = hasInvalidName(false);
            if (requestNotDone) {
                showQuitDialog();
            } else {
                // After the top level's edits are recorded, any stored request means unsent
                // changes. The user must then confirm leaving; with none, the screen closes at
                // once.
                saveCurrentClasses();
                ArrayList<CrmProductSettingReq> result = new ArrayList<CrmProductSettingReq>();
                for (Map.Entry<Long, ArrayList<CrmProductSettingReq>> entry : pendingRequests.entrySet()) {
                    if (entry.getValue() != null) {
                        result.addAll(entry.getValue());
                    }
                }
                if (result == null || result.size() == 0) {
                    finish();
                } else {
                    showQuitDialog();
                }
            }
        }
    }

    /**
     * 完成界面
     */
    @Override
    public void finish() {
        // A result is set only for callers that passed both extras. It holds the class last shown,
        // or null for the root, so the caller learns which level the user ended on.
        if (getIntent().hasExtra("current_product") && getIntent().hasExtra("ONE_LEVEL_PRODUCTS")) {
            Intent intent = new Intent();
            if (currentParent == null || currentParent.id == 0L) {
                intent.putExtra("current_product", (Parcelable) null);
            } else {
                intent.putExtra("current_product", currentParent);
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: {
                onBackPressed();
                break;
            }
            case R.id.view_title_right: {
                submitChanges();
                break;
            }
        }
    }

    /**
     * 提交
     */
    protected void submitChanges() {
        // Blank or duplicate names on the visible level block the submit.
        if (hasInvalidName(true)) {
            return;
        }
        // Only the levels the user left have been recorded so far, so the visible level is added
        // here before the map is read.
        saveCurrentClasses();
        if (pendingRequests.size() > 0) {
            showProgress(R.string.commiting);
            ArrayList<CrmProductSettingReq> result = new ArrayList<CrmProductSettingReq>();
            for (Map.Entry<Long, ArrayList<CrmProductSettingReq>> entry : pendingRequests.entrySet()) {
                if (entry.getValue() != null) {
                    result.addAll(entry.getValue());
                }
            }
            sortRequests(result);
            CrmProductSyncService.saveClassSettings(result, new Callback() {

                @Override
                public <T> void deliver(final CallbackInfo<T> callbackInfo) {
                    if (isFinishing() || isActivityDestroyed())
                        return;
                    onRefresh();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On success, finish also sets the result. On failure, the error code
                            // is turned into a message and the stored requests stay, so the user
                            // can submit again.
                            if (!callbackInfo.error) {
                                finish();
                            } else {
                                showCenterToast(new ErrorMessages().resolveErrorString(
                                        CrmProductCategoryActivity.this, callbackInfo.errorCode));
                            }
                        }
                    });
                }
            });
        } else {
            // 若未更改则直接返回
            finish();
        }
    }

    /**
     * 保存分类
     */
    protected ArrayList<CrmProductSettingReq> saveCurrentClasses() {
        List<CrmProductClass> updateList = new ArrayList<CrmProductClass>();
        ArrayList<CrmProductSettingReq> result = new ArrayList<CrmProductSettingReq>();
        for (int i = 0; i < currentClasses.size(); i++) {
            CrmProductClass ci = currentClasses.get(i);
            // The row's position becomes its sortId, so a drag shows up below as a change to every
            // moved class.
            ci.sortId = i;
            // A negative id marks a class created in this session; it always gets a type 1
            // request, however often it was already recorded.
            if (ci.id < 0) {
                result.add(new CrmProductSettingReq(1, ci));
            } else {
                updateList.add(ci);
            }
        }
        // For each class in the snapshot: if it is no longer shown and has a positive id, a type 3
        // request is added with the snapshot copy. Otherwise a type 2 request is added with the
        // current object when the name or sortId differs. Example: snapshot [A id 5 sort 0, B id 7
        // sort 1], rows now [B, new -1]. The result is type 1 for -1, type 3 for A, and type 2 for
        // B, whose sortId went from 1 to 0.
        for (int i = 0; i < originalClasses.size(); i++) {
            CrmProductClass oci = originalClasses.get(i);
            CrmProductClass update = findChildById(oci.id, updateList);
            if (update == null || update.id <= 0) {
                if (oci != null && oci.id > 0) {
                	result.add(new CrmProductSettingReq(3, oci));
                }
            } else {
                if ((update.name != null && !update.name.equals(oci.name)) || (update.sortId != oci.sortId)) {
                    result.add(new CrmProductSettingReq(2, update));
                }
            }
        }
        // The batch is merged into any earlier batch stored under the level's id; its requests
        // replace earlier creates and earlier requests for the same class.
        // A null parent is stored under 0L, the same key as the root. An empty batch leaves the
        // previous entry in place.
        if (currentParent == null) {
            if (result != null && result.size() > 0) {
                pendingRequests.put(0L, mergeRequests(pendingRequests.get(0L), result));
            }
        } else {
            if (result != null && result.size() > 0) {
                pendingRequests.put(currentParent.id, mergeRequests(pendingRequests.get(currentParent.id), result));
            }
        }
        // Returns only this call's batch, not the merged one stored in the map; the callers here
        // ignore it.
        return result;
    }

    private ArrayList<CrmProductSettingReq> mergeRequests(ArrayList<CrmProductSettingReq> earlier,
            ArrayList<CrmProductSettingReq> latest) {
        // The latest batch always comes first. An earlier request survives only if it is not type
        // 1 and no latest request names the same class id. Example: earlier [type 1 id -1, type 2
        // id 5, type 2 id 8], latest [type 2 id 5, type 3 id 7] gives [type 2 id 5, type 3 id 7,
        // type 2 id 8].
        ArrayList<CrmProductSettingReq> merged = new ArrayList<CrmProductSettingReq>(latest);
        if (earlier != null) {
            for (CrmProductSettingReq old : earlier) {
                boolean replaced = old.type == 1;
                for (CrmProductSettingReq req : latest) {
                    if (req.productClass.id == old.productClass.id) {
                        replaced = true;
                    }
                }
                if (!replaced) {
                    merged.add(old);
                }
            }
        }
        return merged;
    }

    /**
     * Returns the first class with the id in the list, or null when the list is null or has none.
     */
    private CrmProductClass findChildById(long id, List<CrmProductClass> updateList) {
        if (updateList != null) {
            for (int i = 0; i < updateList.size(); i++) {
                CrmProductClass item = updateList.get(i);
                if (item.id == id) {
                    return item;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 检查无效名称
     */
    private boolean hasInvalidName(boolean doNotify) {
        // Checks rows in list order and stops at the first blank or duplicate name, so at most one
        // toast appears. A name of spaces only counts as blank.
        for (int i = 0; i < currentClasses.size(); i++) {
            CrmProductClass item = currentClasses.get(i);
            if (item == null || item.name == null || TextUtils.isEmpty(item.name.trim())) {
                if (doNotify) {
                    showCenterToastById(R.string.crm_product_category_cannot_null);
                }
                return true;
            }
            if (isDuplicateName(item.name.trim(), i)) {
                if (doNotify) {
                    showCenterToastById(R.string.crm_product_category_cannot_same);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 重名检查
     */
    private boolean isDuplicateName(String text, int posInList) {
        // Compares the trimmed name with every other row's name as stored, exactly and
        // case-sensitively. "Tea" matches another row named "Tea" but not one named "Tea ".
        if (text != null) {
            for (int i = 0; i < currentClasses.size(); i++) {
                if (i == posInList)
                    continue;
                CrmProductClass ci = currentClasses.get(i);
                if (ci.name.equals(text)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The footer is created once from initViews; refreshView and showRootLevel change its text for
     * each level.
     */
    public void setupAddRootFooter() {
        String text = getString(R.string.crm_product_addroot_category);
        AddFooterView footerView = new AddFooterView();
        addRootFooter = (TextView) footerView.createFooter(CrmProductCategoryActivity.this, 20, text);
        dragListView.addFooterView(addRootFooter);
        addRootFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit counts the rows visible on this level, so each level can hold up to 50
                // classes.
                if (currentClasses.size() >= 50) {
                    showMessageDialog("最多添加50个分类", new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    return;
                }
                // The empty name makes hasInvalidName block navigation and submit until the row is
                // named. sortId puts the row last, and saveCurrentClasses reassigns it from the
                // position anyway.
                newClass = new CrmProductClass();
                newClass.id = nextTempId();
                newClass.parentId = 0L;
                newClass.name = "";
                newClass.sortId = currentClasses.size();
                // parentId stays 0 only when no level is set; otherwise the new class belongs to
                // the level shown.
                if (currentParent != null) {
                    newClass.parentId = currentParent.id;
                    newClass.parent = currentParent;
                }
                adapter.addItem(newClass);
                // Scrolling is posted 250 ms later rather than done at once. Position
                // adapter.getCount() is one past the last row, which is the footer.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dragListView.setSelection(adapter.getCount());
                    }
                }, 250);
            }
        });
    }

    /**
     * 结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 291 with data is handled. A returned class replaces the row equal to
        // it, or is appended if none is equal. Without a class, the row with return_product_id is
        // removed.
        if (resultCode == 291 && data != null) {
            CrmProductClass product = data.getParcelableExtra("return_product");
            long id = data.getLongExtra("return_product_id", 0L);
            if (currentClasses == null) {
                currentClasses = new ArrayList<CrmProductClass>();
            }
            if (product != null) {
                int index = currentClasses.indexOf(product);
                if (index >= 0) {
                    currentClasses.set(index, product);
                } else {
                    currentClasses.add(product);
                }
            } else {
                CrmProductClass deleteObject = findClassById(currentClasses, id);
                if (deleteObject != null) {
                    currentClasses.remove(deleteObject);
                }
            }
            if (rootClass != null) {
                newClass.children = currentClasses;
            }
            // Re-sorting by sortId keeps the rows in the order that saveCurrentClasses will number
            // them.
            CrmProductClass.sortBySortId(currentClasses);
        }
    }

    @Override
    public void onRemoveChecked(int removeIndex) {
    }

    @Override
    public boolean checkRemove(int position) {
        // Answers false for every position; onRemoveChecked above does nothing.
        return false;
    }

    /**
     * 排序请求: changes and deletions first, so a name they free can be reused, then the new
     * classes in the order they were added (ids -1, -2, ...), so a parent comes before its children.
     */
    private void sortRequests(List<CrmProductSettingReq> requests) {
        if (requests != null) {
            // Two requests that are both not type 1 compare as 0. Collections.sort is stable, so
            // they keep the order in which they were collected from the map. Example: [type 1 id
            // -2, type 3 id 7, type 1 id -1, type 2 id 5] sorts to [type 3 id 7, type 2 id 5, type
            // 1 id -1, type 1 id -2].
            Collections.sort(requests, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareRequests((CrmProductSettingReq) lhs, (CrmProductSettingReq) rhs);
                }

                public int compareRequests(CrmProductSettingReq first, CrmProductSettingReq second) {
                    int rc = 0;
                    if (first.type == 1 && second.type == 1) {
                        if (first.productClass.id < second.productClass.id) {
                            rc = 1;
                        } else if (first.productClass.id > second.productClass.id) {
                            rc = -1;
                        }
                    } else if (first.type != 1) {
                        if (second.type == 1) {
                            rc = -1;
                        } else if (first == null) {
                            if (second == null) {
                                rc = 0;
                            } else {
                                rc = 1;
                            }
                        }
                    } else {
                        rc = 1;
                    }
                    return rc;
                }
            });
        }
    }

    /**
     * 退出确认
     */
    protected void showQuitDialog() {
        // Yes closes the screen without sending anything. The stored requests stay in the static
        // map until the next onCreate clears them.
        String message = getString(R.string.quit_modify);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(message);
        dialog.setDetailText("");

        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * 确认框
     */
    protected void showConfirmDialog(String text, final Runnable target) {
        // The target runs only after Yes; No just closes the dialog.
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(text);
        dialog.setDetailText("");

        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                runOnUiThread(target);
            }
        });
        dialog.showDialog();
    }

    /**
     * 消息框
     */
    protected void showMessageDialog(String text, final Runnable target) {
        // A single-button message; the target may be null, in which case the button only closes
        // the dialog.
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
        dialog.setMessage(text);
        dialog.setDetailText("");

        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                if (target != null) {
                    runOnUiThread(target);
                }
            }
        });
        dialog.showDialog();
    }
}
