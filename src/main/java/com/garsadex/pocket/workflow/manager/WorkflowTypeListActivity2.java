/*
 * Shows the locally cached workflow types of list type "manager" in a pull-to-refresh list and
 * lets the user reorder them, either as one flat drag list or, when CatalogChecker reports catalog
 * titles, grouped by catalog with a second tab for reordering the catalogs themselves. On each
 * start the cached rows are read from WorkflowTypeManager, sorted, grouped if needed and copied
 * into workflowTypes, which both list adapters are built over. A server pull is then requested,
 * and the broadcast receiver rebuilds the list when the table-pull action arrives. The title bar's
 * right button toggles editMode. On finish, a changed order is posted either as a flat id list or
 * as a catalog mapping built by buildSortJson, and edit mode ends only after a successful reply.
 * State shared across these paths: workflowTypes, catalogEntities, catalogResponses and the
 * editMode, orderChanged and classifyMode flags.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeAdapter2;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeEditAdapter;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.WorkflowTypeLogger;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.entity.response.CatalogListResponse;
import com.garsadex.pocket.workflow.entity.response.CatalogResponse;
import com.garsadex.pocket.workflow.manager.adapter.AdapterSection;
import com.garsadex.pocket.workflow.manager.adapter.CatalogChecker;
import com.garsadex.pocket.workflow.manager.adapter.SectionedAdapter;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程类型列表页
 */
public class WorkflowTypeListActivity2 extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {

    /**
     * Inflated once in addHeaderViews and attached to the pull list. Its new_workflow button is
     * disabled while editing and enabled again in exitEditMode.
     */
    private View headerView = null;
    /**
     * Catalog list from the server, sorted by catalogResponseComparator and then reordered by
     * drags in catalogListView. It is cleared at the start of every loadCatalogs call and supplies
     * the catalogIds array in buildSortJson.
     */
    private List<CatalogResponse> catalogResponses;
    private PullListView pullListView;
    /**
     * Drag list with id android.R.id.list, shown in place of the pull list during flat
     * (non-classify) sort editing.
     */
    private DragSortListView sortListView;
    private ImageView headLineImage;
    private LayoutInflater layoutInflater;
    /**
     * Both this adapter and sortAdapter are constructed over the same workflowTypes list instance
     * in onCreate, so each refresh notifies both.
     */
    private WorkflowTypeEditAdapter workflowAdapter;
    private WorkflowTypeEditAdapter sortAdapter;
    /**
     * Ordered working list of workflow types. Classify-mode drags remove and reinsert entries here
     * and change their catalog, and showClassifyGroups rebuilds the sections from it.
     */
    private List<WorkflowTypeEntity> workflowTypes;
    private LinearLayout commonLayout;
    private LinearLayout sortLayout;
    /**
     * One list per entry of catalogEntities, at the same index, rebuilt from scratch on every
     * showClassifyGroups call.
     */
    private List<List<WorkflowTypeEntity>> groupedWorkflowTypes;
    /**
     * Distinct catalogs taken from the loaded workflow types and sorted by catalogComparator.
     * Their order sets the section order in classify mode, the grouping order in groupByCatalog
     * and the mapping order in buildSortJson.
     */
    private List<CatalogEntity> catalogEntities;
    /**
     * Replaced with a new instance on every showClassifyGroups call; the classify drop listener
     * always reads from the current one.
     */
    private GroupedWorkflowAdapter classifyAdapter;
    private TitleBar titleBar;
    private LinearLayout classifyLayout;
    private RadioGroup radioGroup;
    private RadioButton workflowSortRadio;
    /**
     * Shows catalogResponses so the catalogs themselves can be reordered; it alternates visibility
     * with classifyListView.
     */
    private DragSortListView catalogListView;

    /**
     * True from the first sort-button press until exitEditMode. onStart skips reloading while it
     * is set, because loadWorkflowTypes clears workflowTypes and would discard an unsaved drag
     * order.
     */
    private boolean editMode = false;
    /**
     * Set by any drop whose from and to differ. When it is still false at finish, no request is
     * sent and the list is just refreshed.
     */
    private boolean orderChanged = false;
    private DragSortListView classifyListView;
    private WorkflowTypeManager workflowDao = WorkflowTypeManager.getInstance();


    /**
     * Set only by enterClassifySortMode and cleared only after a successful catalog sort submit.
     * At finish it selects submitCatalogSort over submitSortOrder.
     */
    private boolean classifyMode = false;


    /**
     * Orders by sortNo descending. Ties go to the larger numeric processDefineId first. Example:
     * sortNo 5 before 3; with equal sortNo, ids "12" and "7" give 7 - 12 = -5, so "12" comes
     * first.
     */
    private Comparator<WorkflowTypeEntity> workflowComparator = new Comparator<WorkflowTypeEntity>() {
        @Override
        public int compare(WorkflowTypeEntity leftEntity, WorkflowTypeEntity rightEntity) {
            int result = 0;
            // A null entry compares equal to everything, so it keeps no defined place.
            if (leftEntity == null || rightEntity == null) {
                return result;
            }
            if (leftEntity.sortNo > rightEntity.sortNo) {
                result = -1;
            } else if (leftEntity.sortNo < rightEntity.sortNo) {
                result = 1;
            } else {
                try {
                    // Reversed subtraction (right minus left) makes the larger id sort first.
                    result = Integer.parseInt(rightEntity.processDefineId) - Integer.parseInt(leftEntity.processDefineId);
                } catch (NumberFormatException e) {
                    // A non-numeric id leaves result at 0, so the two entries count as equal.
                    e.printStackTrace();
                }
            }
            return result;
        }
    };
    /**
     * Catalogs with a higher sortNo come first. On equal sortNo, the higher id comes first: sortNo
     * 2/id 9 against sortNo 2/id 4 returns -1, so id 9 leads.
     */
    private Comparator<CatalogEntity> catalogComparator = new Comparator<CatalogEntity>() {
        @Override
        public int compare(CatalogEntity left, CatalogEntity right) {
            int result = -1;
            if(left.sortNo > right.sortNo){
                result = -1;
            }else if(left.sortNo < right.sortNo){
                result = 1;
            }else{
                if(left.id > right.id){
                    result = -1;
                }else{
                    result = 1;
                }
            }
            return result;
        }
    };
    /**
     * Same scheme as catalogComparator, using orderId and then catalogId, both descending.
     */
    private Comparator<CatalogResponse> catalogResponseComparator = new Comparator<CatalogResponse>() {
        @Override
        public int compare(CatalogResponse left, CatalogResponse right) {
            int result = -1;
            if(left.orderId > right.orderId){
                result = -1;
            }else if(left.orderId < right.orderId){
                result = 1;
            }else{
                if(left.catalogId > right.catalogId){
                    result = -1;
                }else{
                    result = 1;
                }
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_type_list2);
        // The lists are created before the adapters because the adapters are handed these list
        // references.
        workflowTypes = new ArrayList<WorkflowTypeEntity>();
        catalogEntities = new ArrayList<CatalogEntity>();
        groupedWorkflowTypes = new ArrayList<List<WorkflowTypeEntity>>();
        catalogResponses = new ArrayList<CatalogResponse>();
        workflowAdapter = new WorkflowTypeEditAdapter(WorkflowTypeListActivity2.this, workflowTypes);
        sortAdapter = new WorkflowTypeEditAdapter(WorkflowTypeListActivity2.this, workflowTypes);
        // Left image button closes the screen; the right text item toggles sort editing through
        // onSortButtonClick.
        titleBar = TitleBar.create(this, this, this,
                this,
                R.string.manager_workflow, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.view_title_left:
                                finish();
                                break;
                            case R.id.view_title_right:
                                onSortButtonClick();
                                break;
                            default:
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.workflow_type_sort);
        // The sort item starts hidden; onResume and the receiver show it once more than one type
        // is present.
        titleBar.hideRightItem(0);
        commonLayout = (LinearLayout) findViewById(R.id.ll_common_layout);
        sortLayout = (LinearLayout) findViewById(R.id.ll_sort_layout);
        sortListView = (DragSortListView) findViewById(android.R.id.list);
        pullListView = (PullListView) findViewById(R.id.pull_list);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Only pull-down refresh is enabled; it triggers refreshWorkflowTypes through
        // refreshListener.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(false);
        pullListView.setLastUpdateTime(DataRefreshService.getLastRefreshTime());
        pullListView.setOnRefreshListener(refreshListener);
        // 添加头部
        addHeaderViews();
        // The header views were added in addHeaderViews just before this; ListView required
        // headers to be added before setAdapter on older platform releases.
        pullListView.getRefreshableView().setAdapter(workflowAdapter);
        // Both lists share onItemClick, which opens the editor for the tapped row's entity.
        pullListView.getRefreshableView().setOnItemClickListener(this);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(this);
        // Flat-list drag: marks the order as changed and lets sortAdapter move the row. A drop at
        // the same position changes nothing.
        sortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    orderChanged = true;
                    sortAdapter.moveItem(from, to);
                }
            }
        });
        // 分类
        classifyLayout = (LinearLayout) findViewById(R.id.ll_sort_layout_classify);
        classifyListView = (DragSortListView) findViewById(R.id.workflow_type_sort_classify_listView);
        catalogListView = (DragSortListView) findViewById(R.id.workflow_type_sort_classify_listView2);
        radioGroup = (RadioGroup) findViewById(R.id.rb_radioGroup);
        workflowSortRadio = (RadioButton) findViewById(R.id.rb_workflow_type_sort_work_flow);
        // The work-flow tab rebuilds the grouped sections from workflowTypes. The classify tab
        // shows cached catalogs, or fetches them with showAfterLoad true so the list appears when
        // the reply arrives.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if(rb.isChecked()){
                    switch (checkedId){
                        case R.id.rb_workflow_type_sort_work_flow:
                            showClassifyGroups(0);
                            break;
                        case R.id.rb_workflow_type_sort_classify:
                            if(CollectionUtils.isNotEmpty(catalogResponses)){
                                showClassifyList();
                            }else{
                                loadCatalogs(true);
                            }
                            break;
                    }
                }
            }
        });
        // Runs after all views are bound, so the later onStart reads from an already reset cache.
        resetWorkflowCacheIfNeeded();
    }

    /**
     * Deletes the cached "manager" rows and clears their pulled flag when "first_enter" is false
     * or the stored version is below 32, then writes both keys so the reset is skipped next time.
     * Example: first_enter true and version 31 resets once, stores 32, and later launches skip it.
     * On SQLException the keys stay unwritten, so the reset is tried again on the next create.
     */
    private void resetWorkflowCacheIfNeeded() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        boolean isFirstEnter = kvStore.getBoolean("first_enter");
        int version = kvStore.getInt("prefs_saved_workflow_version");
        if (!isFirstEnter || version < 32) {
            WorkflowTypeManager workflowTypeManager = WorkflowTypeManager.getInstance();// 获取单例对象
            try {
                workflowTypeManager.deleteByType("manager", 0);
                workflowTypeManager.clearPulledFlag("manager");
                kvStore.putBoolean("first_enter", true);
                kvStore.putInt("prefs_saved_workflow_version", 32);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the screen becomes visible, except mid-edit.
        if (!editMode) {
            loadWorkflowTypes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on resume because the type count may have changed while another screen was
        // open.
        updateSortButtonVisibility();
    }

    private void onSortButtonClick() {
        // Entering edit mode copies the pull list's first visible position to the sort list so the
        // view does not jump. It disables the header's new-workflow button and hides the back item
        // so the edit can only end through the finish button. With catalog titles on, it switches
        // straight to classify mode.
        if (!editMode) { // 进入编辑排序状态
            int firstVisiblePosition = pullListView.getRefreshableView().getFirstVisiblePosition();
            commonLayout.setVisibility(View.GONE);
            editMode = true;
            workflowAdapter.setEditMode(editMode);
            sortAdapter.setEditMode(editMode);
            sortLayout.setVisibility(View.VISIBLE);
            TextView rightTextView = (TextView) titleBar.getRightView(0);
            rightTextView.setText(R.string.finish);
            workflowAdapter.notifyDataSetChanged();
            sortAdapter.notifyDataSetChanged();
            sortListView.setSelection(firstVisiblePosition);
            if (headerView != null) {
                ((TextView) headerView.findViewById(R.id.new_workflow)).setEnabled(false);
            }
            titleBar.hideLeftItem(0);
            if (CatalogChecker.hasCatalogTitle(workflowTypes, this)) {
                enterClassifySortMode();
            }
        } else { // 点击“完成”按钮
            // Finish with changes: shows progress and submits. Edit mode stays active until the
            // server confirms, so a failed submit can be retried.
            if (workflowTypes != null && orderChanged) {
                showProgress(R.string.commiting);
                ArrayList<Integer> workIds = new ArrayList<Integer>();
                for (WorkflowTypeEntity workflowType : workflowTypes) {
                    try {
                        // Non-numeric ids are skipped: ids "3", "x", "9" produce [3, 9].
                        workIds.add(Integer.parseInt(workflowType.processDefineId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // In classify mode the body comes from buildSortJson, and workIds goes
                // unused.
                if (classifyMode) {
                    submitCatalogSort();
                } else {
                    submitSortOrder(workIds);
                }
            } else {
                // Finish with no changes: no request is sent, a fresh server pull is requested and
                // the normal list is restored.
                orderChanged = false;
                refreshWorkflowTypes();
                exitEditMode();
            }
        }
    }

    /**
     * Reverses everything onSortButtonClick set up and also hides the classify layout. Both Error
     * and Exception from view updates are caught and only printed.
     */
    private void exitEditMode() {
        try {
            editMode = false;
            sortLayout.setVisibility(View.GONE);
            classifyLayout.setVisibility(View.GONE);
            workflowAdapter.setEditMode(editMode);
            sortAdapter.setEditMode(editMode);
            // The sort list's scroll position is read here and applied to the pull list so the
            // user returns to the same rows.
            int firstVisiblePosition = sortListView.getFirstVisiblePosition();
            commonLayout.setVisibility(View.VISIBLE);
            workflowAdapter.notifyDataSetChanged();
            sortAdapter.notifyDataSetChanged();
            pullListView.getRefreshableView().setSelection(firstVisiblePosition);

            if (headerView != null) {
                ((TextView) headerView.findViewById(R.id.new_workflow)).setEnabled(true);
            }
            TextView rightTextView = (TextView) titleBar.getRightView(0);
            rightTextView.setText(R.string.workflow_type_sort);
            titleBar.showLeftItem(0);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSortButtonVisibility() {
        // With zero or one type there is nothing to reorder, so the sort item is hidden: size 1
        // hides it, size 2 shows it.
        if (workflowTypes == null || workflowTypes.size() <= 1) {
            titleBar.hideRightItem(0);
        } else {
            titleBar.showRightItem(0);
        }
    }




    /**
     * The pull list gets headerView with a working create button. The sort list gets its own
     * freshly inflated copy with the button disabled, because one View can only be attached to a
     * single parent.
     */
    public void addHeaderViews() {
        // Reuses the existing header if one was already inflated, so the click listener is
        // reattached to the same view.
        if (headerView == null) {
            headerView = layoutInflater.inflate(R.layout.view_workflow_type_head, null);
        }
        headLineImage = (ImageView) headerView.findViewById(R.id.headLine);
        ((TextView) headerView.findViewById(R.id.new_workflow)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(WorkflowTypeListActivity2.this, CreateWorkflowTypeActivity.class);
                startActivity(intent);
                ActivityUtils.applyTransition(WorkflowTypeListActivity2.this);
            }
        });
        View inflate = layoutInflater.inflate(R.layout.view_workflow_type_head, null);
        if (sortListView.getHeaderViewsCount() > 0) {
            sortListView.removeHeaderView(inflate);
        }
        sortListView.addHeaderView(inflate);
        ((TextView) inflate.findViewById(R.id.new_workflow)).setEnabled(false);

        // Removes a previously added headerView first so that a repeat call does not add it twice
        // to the pull list.
        if (pullListView.getRefreshableView().getHeaderViewsCount() > 0) {
            pullListView.getRefreshableView().removeHeaderView(headerView);
        }
        pullListView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * Fills workflowTypes from the local cache, then asks for fresh catalogs and a server pull.
     * The adapters are notified right after clearing so they never draw rows from the old list.
     * Any exception is only printed.
     */
    protected void loadWorkflowTypes() {
        try {
            workflowTypes.clear();
            workflowAdapter.notifyDataSetChanged();
            sortAdapter.notifyDataSetChanged();
            // Reads the cached rows stored under list type "manager".
            List<WorkflowTypeEntity> entities = workflowDao.listByListType("manager");// 取出表中type为manager的数据
            if (entities != null && entities.size() > 0) {
                // Must run before groupByCatalog, which walks catalogEntities to decide the group
                // order.
                collectCatalogs(entities);
                Collections.sort(entities, workflowComparator);
                workflowTypes.addAll(entities);
                // With catalog titles, the list is replaced by its grouped order: catalogs in
                // catalogEntities order, and within each catalog the order from
                // workflowComparator.
                if (CatalogChecker.hasCatalogTitle(workflowTypes, this)) { // 如果流程分类开关为开启转态，则进行分类
                    List<WorkflowTypeEntity> groupedList = groupByCatalog(entities);
                    workflowTypes.clear();
                    workflowTypes.addAll(groupedList);
                    workflowAdapter.notifyDataSetChanged();
                    // The headline image is shown only for the ungrouped list.
                    headLineImage.setVisibility(View.GONE);
                } else {
                    headLineImage.setVisibility(View.VISIBLE);
                }
                workflowAdapter.notifyDataSetChanged();
                sortAdapter.notifyDataSetChanged();
            } else {
                // An empty cache shows a loading indicator until data arrives.
                showLoading(R.string.loading); //显示加载动画
            }
            // Prefetches catalogs without showing them (showAfterLoad false) so the classify tab
            // can open without waiting.
            loadCatalogs(false);
            workflowDao.fetchManagerTypes(Integer.MAX_VALUE, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 收集数据源的catalog
     *
     * @param entities
     */
    private void collectCatalogs(List<WorkflowTypeEntity> entities) {
        // Builds the distinct catalog list, using contains, which relies on CatalogEntity.equals.
        // Workflows without a catalog are logged and left out. The result is then sorted by
        // catalogComparator.
        catalogEntities.clear();
        for (WorkflowTypeEntity workflow : entities) {
            CatalogEntity catalogEntity = workflow.catalog;
            if (catalogEntity != null) {
                if (!catalogEntities.contains(catalogEntity)) {
                    catalogEntities.add(catalogEntity);
                }
            } else {
                WorkflowTypeLogger.logWorkflowType("WorkflowTypeListActivity2", workflow);
            }
        }
        Collections.sort(catalogEntities, catalogComparator);
    }

    /***
     * 根据catalog将数据源分组排列
     *
     * @param entities
     */
    private List<WorkflowTypeEntity> groupByCatalog(List<WorkflowTypeEntity> entities) {
        // For each catalog in catalogEntities order, appends the workflows whose catalog has the
        // same name. Example: catalogs [A, B] and entities [b1, a1, b2] give [a1, b1, b2].
        // Workflows with no catalog are logged once per catalog and never added.
        List<WorkflowTypeEntity> groupedTypes = new ArrayList<WorkflowTypeEntity>();
        for (CatalogEntity catalogEntity : catalogEntities) {
            for (WorkflowTypeEntity workflow : entities) {
                CatalogEntity catalog = workflow.catalog;
                if (catalog != null) {
                    if (catalogEntity.name.equals(catalog.name)) {
                        groupedTypes.add(workflow);
                    }
                } else {
                    WorkflowTypeLogger.logWorkflowType("WorkflowTypeListActivity2", workflow);
                }
            }
        }
        return groupedTypes;
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // Handles the table-pull action: it ends the pull-down animation and, when the update
        // extra is true, rebuilds workflowTypes from the cache the same way loadWorkflowTypes
        // does. The adapter refresh and the sort-item check at the end run for every intent
        // received.
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 流程表更新通知
                if ("action_pull_workflow_type_table".equals(intent.getAction())) {
                    onRefresh();
                    // The pull list is hidden while editing, so its refresh state is only
                    // completed outside edit mode.
                    if (!editMode) {
                        pullListView.onPullDownRefreshComplete();
                    }
                    // The extra defaults to false, so a broadcast without it leaves the current
                    // list untouched.
                    if (intent.getBooleanExtra("extra_workflow_type_table_update", false)) {
                        try {
                            // The list is cleared and the adapters notified before the reload, so
                            // a failure below leaves an empty list rather than stale rows.
                            workflowTypes.clear();
                            workflowAdapter.notifyDataSetChanged();
                            sortAdapter.notifyDataSetChanged();
                            List<WorkflowTypeEntity> entities = workflowDao.listByListType("manager");
                            collectCatalogs(entities);
                            Collections.sort(entities, workflowComparator);
                            if (entities != null) {
                                // Grouped or flat, the chosen list is added to workflowTypes and
                                // also passed to workflowAdapter.setItems.
                                if (CatalogChecker.hasCatalogTitle(entities, WorkflowTypeListActivity2.this)) { // 如果流程分类开关为开启转态，则进行分类
                                    headLineImage.setVisibility(View.GONE);
                                    List<WorkflowTypeEntity> groupedList = groupByCatalog(entities);
                                    workflowTypes.addAll(groupedList); // 加载数据源
                                    workflowAdapter.setItems(groupedList);
                                } else {
                                    headLineImage.setVisibility(View.VISIBLE);
                                    workflowTypes.addAll(entities); // 加载数据源
                                    workflowAdapter.setItems(entities);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for every broadcast, updated or not, so the visible rows and the sort item
                // match the current workflowTypes.
                if (workflowTypes != null) {
                    workflowAdapter.notifyDataSetChanged();
                    sortAdapter.notifyDataSetChanged();
                }
                updateSortButtonVisibility();
            }
        };
    }

    @Override
    public List<String> obtainActions() {
        List<String> list = new ArrayList<String>();
        list.add("action_pull_workflow_type_table");
        return list;
    }

    /**
     * Shared by pull-down refresh, the no-change finish and both successful submits.
     */
    protected void refreshWorkflowTypes() {
        workflowDao.fetchManagerTypes(Integer.MAX_VALUE, true);
    }

    /**
     * Pull-up loading is switched off in onCreate, so this body has nothing to do.
     */
    protected void loadMore() {

    }

    /**
     * 拉动刷新监听
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        // Listener passed to pullListView in onCreate.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshWorkflowTypes();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeated taps within the FastClickUtils window are ignored, so only one editor screen
        // opens.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        // Rows whose tag holds no entity, such as header rows, are ignored.
        WorkflowTypeAdapter2.ViewHolder viewHolder = (WorkflowTypeAdapter2.ViewHolder) view.getTag();
        if (viewHolder == null || viewHolder.entity == null) {
            return;
        }
        Intent intent = new Intent(WorkflowTypeListActivity2.this, EditWorkflowTypeMainActivity.class);
        // The editor receives only the processDefineId string and looks the workflow type up
        // itself.
        intent.putExtra("extra_workflow_type_id", viewHolder.entity.processDefineId);
        startActivity(intent);
    }

    /**
     * Posts the flat order as JSON, for example workIds [9, 3] becomes {"defineSortIds":[9,3]}, to
     * the method named in the URL, with auth parameters appended by WorkflowUrls.
     */
    private void submitSortOrder(ArrayList<Integer> workIds) {
        // 流程排序
        String baseUrl = WorkflowUrls.appendAuthParams("srv.action?method=setUserPermProcessesSort&v=32");
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("defineSortIds", workIds);
        builder.setUrl(baseUrl);
        String json = new Gson().toJson(map);
        builder.setPostBody(json);
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String resultData) {
                // The reply is ignored once the activity is finishing or destroyed, so no views of
                // a dead screen are touched.
                if (!isFinishing() && !isActivityDestroyed()) {
                    onRefresh();
                    if (!TextUtils.isEmpty(resultData)) {
                        JsonObject jsonObject;
                        try {
                            // Parse errors and a missing "success" field both land in the catch
                            // below and show the failure toast.
                            jsonObject = new JsonParser().parse(resultData).getAsJsonObject();
                            if (jsonObject.get("success").getAsBoolean()) {

                                // View changes are posted to the UI thread because the callback
                                // thread is not guaranteed to be it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        orderChanged = false;
                                        titleBar.showLeftItem(0);
                                        refreshWorkflowTypes();
                                        exitEditMode();
                                    }
                                });
                            } else {
                                // 操作失败时弹出提示
                                showCenterToastById(R.string.action_fail);
                            }
                        } catch (Exception e) {
                            AppLogger.info("WorkflowTypeListActivity2", Log.getStackTraceString(e));
                            // 操作失败时弹出提示
                            showCenterToastById(R.string.action_fail);

                        }

                    } else {
                        // 操作失败时弹出提示
                        showCenterToastById(R.string.action_fail);

                    }
                }
            }
        });
        builder.start();
    }


    /**
     * Caches the name TextView of a catalog row so recycled rows skip findViewById.
     */
    class WorkflowNameHolder {
        private TextView nameView;

        public WorkflowNameHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.workflow_name);
        }
    }

    /**
     * Reads catalogResponses directly, so a drop that reorders that list shows up after
     * notifyDataSetChanged. Item ids are simply positions.
     */
    class CatalogSortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return catalogResponses.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkflowNameHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(WorkflowTypeListActivity2.this).inflate(R.layout.item_workflow_type_list_sort, parent, false);
                holder = new WorkflowNameHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WorkflowNameHolder) convertView.getTag();
            }
            CatalogResponse catalogEntity = catalogResponses.get(position);
            // Replaces the no-title name on the response object itself, so the changed name stays
            // for later draws and uses of that object.
            if (catalogEntity.catalogName.equals(getString(R.string.no_title))) {
                catalogEntity.catalogName = getString(R.string.other_title);
            }
            holder.nameView.setText(catalogEntity.catalogName);
            return convertView;
        }
    }

    /**
     * Section adapter for classify mode; each section is one catalog's workflows.
     */
    class GroupedWorkflowAdapter extends SectionedAdapter {

        @Override
        protected View getHeaderView(String sectionName, int section, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = (TextView) getLayoutInflater().inflate(R.layout.title, parent, false);
            } else {
                view = (TextView) convertView;
            }
            // Maps the no-title name to the other-title text for display only; sectionName is not
            // changed.
            view.setText(sectionName.equals(getString(R.string.no_title)) ? getString(R.string.other_title) : sectionName);
            return view;
        }
    }

    /**
     * Switches to the grouped drag view, selects the work-flow tab and builds the sections. It
     * also installs the drop listener that moves workflows within and between catalogs.
     */
    private void enterClassifySortMode() {
        classifyMode = true;
        commonLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        classifyLayout.setVisibility(View.VISIBLE);
        workflowSortRadio.setChecked(true);
        showClassifyGroups(0);
        classifyListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // Drops from or onto position 0 are ignored, as the original comment says, so that
                // row cannot be dragged or displaced.
                if (from != 0 && to != 0) { // 位置0不参与拖动
                    if (from != to) {
                        int firstVisibleItem = classifyListView.getFirstVisiblePosition();
                        orderChanged = true;
                        WorkflowTypeEntity dragItem = (WorkflowTypeEntity) classifyAdapter.getItem(from);
                        // Forward drags set the adapter to expanded before the drop target is
                        // read, so the target is looked up in that state.
                        if (from < to) {
                            classifyAdapter.setExpanded(true);
                        }
                        WorkflowTypeEntity dropItem = (WorkflowTypeEntity) classifyAdapter.getItem(to);
                        // Forward and backward moves differ only in whether the item goes before
                        // or after dropItem, which depends on the adapter's expanded or collapsed
                        // state.
                        if (from < to) {
                            moveToGroupForward(dragItem, dropItem, classifyAdapter.getSectionIndex(to), firstVisibleItem);
                        }
                        if (from > to) {
                            moveToGroupBackward(dragItem, dropItem, classifyAdapter.getSectionIndex(to), firstVisibleItem);
                        }
                    }
                }
            }
        });
    }


    /**
     * Shows the catalog reorder list built over catalogResponses, with a new CatalogSortAdapter on
     * each call.
     */
    private void showClassifyList() {
        commonLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        classifyLayout.setVisibility(View.VISIBLE);
        final CatalogSortAdapter adapter = new CatalogSortAdapter();
        classifyListView.setVisibility(View.GONE);
        catalogListView.setVisibility(View.VISIBLE);
        catalogListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        catalogListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    orderChanged = true;
                    // Moves by removing the object and reinserting at the target: [A, B, C] with
                    // from 0 and to 2 becomes [B, C] and then [B, C, A].
                    CatalogResponse catalogEntity = catalogResponses.get(from);
                    catalogResponses.remove(catalogEntity);
                    catalogResponses.add(to, catalogEntity);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        catalogListView.setSelection(catalogListView.getFirstVisiblePosition());
    }




    // 流程分类方式
    // 先将流程收集，然后从catalogEntity中取出流程组成数组，然后根据已排序好的catalogEntities加载数据
    private void showClassifyGroups(int dragedFirstVisibleItem) {
        // Buckets workflowTypes by catalog equality, one bucket per catalogEntities entry. A
        // workflow whose catalog is not in catalogEntities appears in no section.
        groupedWorkflowTypes.clear();
        for (CatalogEntity catalogEntity : catalogEntities) {
            List<WorkflowTypeEntity> workflowEntities = new ArrayList<WorkflowTypeEntity>();
            for (WorkflowTypeEntity workflow : workflowTypes) {
                if (catalogEntity.equals(workflow.catalog)) {
                    workflowEntities.add(workflow);
                }
            }
            groupedWorkflowTypes.add(workflowEntities);
        }
        classifyAdapter = new GroupedWorkflowAdapter();
        for (int i = 0; i < catalogEntities.size(); i++) {
            List<WorkflowTypeEntity> list = groupedWorkflowTypes.get(i);
            // Outside edit mode each section is sorted by workflowComparator. During editing the
            // list order is kept, so drags are not undone on rebuild.
            if (!editMode) {
                Collections.sort(list, workflowComparator);
            }
            WorkflowTypeEditAdapter adapter = new WorkflowTypeEditAdapter(WorkflowTypeListActivity2.this, list);
            // Section adapters are always in edit mode because this view exists only for sorting.
            adapter.setEditMode(true);
            classifyAdapter.addSection(catalogEntities.get(i).name, adapter);
        }
        catalogListView.setVisibility(View.GONE);
        classifyListView.setVisibility(View.VISIBLE);
        classifyListView.setAdapter(classifyAdapter);
        classifyAdapter.notifyDataSetChanged();
        // Restores the scroll position recorded before the drag, since replacing the adapter
        // resets it.
        classifyListView.setSelection(dragedFirstVisibleItem);
    }

    /**
     * Moves dragItem into dropItem's catalog and places it next to dropItem in workflowTypes, then
     * rebuilds the sections, where the catalog picks the section and list order the position.
     * Example: [a1, a2, b1], expanded, a1 dropped on b1 gives [a2, b1, a1], so A holds [a2] and B
     * holds [b1, a1].
     */
    private void moveToGroupForward(WorkflowTypeEntity dragItem, WorkflowTypeEntity dropItem, int section, int firstVisibleItem) {
        // Removing first keeps indexOf(dropItem) measured against the list without the dragged
        // item.
        workflowTypes.remove(dragItem);
        if (dropItem != null) {
            dragItem.catalog = dropItem.catalog;
            // Collapsed: inserts before dropItem. Expanded: inserts after it.
            if(classifyAdapter.getCurrentType() == AdapterSection.TYPE_COLLAPSED){
                int position = workflowTypes.indexOf(dropItem);
                if(position != -1){
                    workflowTypes.add(position, dragItem);
                }
            }else{
                workflowTypes.add(workflowTypes.indexOf(dropItem) + 1, dragItem);
            }
        } else {
            // Without a drop item, the item takes the target section's catalog by index and is
            // appended at the end.
            dragItem.catalog = catalogEntities.get(section);
            workflowTypes.add(dragItem);
        }
        showClassifyGroups(firstVisibleItem);
    }

    /**
     * Mirror of moveToGroupForward, except that the expanded state inserts after dropItem and any
     * other state inserts before it.
     */
    private void moveToGroupBackward(WorkflowTypeEntity dragItem, WorkflowTypeEntity dropItem, int section, int firstVisibleItem) {
        workflowTypes.remove(dragItem);
        if (dropItem != null) {
            dragItem.catalog = dropItem.catalog;
            if(classifyAdapter.getCurrentType() == AdapterSection.TYPE_EXPANDED){
                workflowTypes.add(workflowTypes.indexOf(dropItem) + 1, dragItem);
            }else{
                int position = workflowTypes.indexOf(dropItem);
                if(position != -1){
                    workflowTypes.add(position, dragItem);
                }
            }
        } else {
            dragItem.catalog = catalogEntities.get(section);
            workflowTypes.add(dragItem);
        }
        showClassifyGroups(firstVisibleItem);
    }





    /**
     * GETs the catalog list. The response is checked first as BaseWorkflowResp, then parsed again
     * as CatalogListResponse. A reply that succeeds with data is sorted into catalogResponses. A
     * failed or null parse calls onCatalogsLoadFailed, while a successful reply with empty data
     * calls neither handler.
     */
    private void loadCatalogs(final boolean showAfterLoad) {
        try {
            // Cleared before the request so old and new catalogs never mix.
            catalogResponses.clear();
            final HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
            String catalogList = WorkflowUrls.loadCatalogListUrl();
            builder.setUrl(catalogList);
            AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:URL:\n" + catalogList + "\n");
            builder.setMethod(HttpAsyncThread.HttpMethod.GET);
            builder.setCallback(new HttpAsyncThread.Callback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(String resultData) {
                    AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:resultData" + resultData);
                    CatalogListResponse catalogListResponse;
                    Gson gson = new Gson();
                    // Gson returns null for a null reply string, which falls to the failure
                    // branch.
                    BaseWorkflowResp gr = gson.fromJson(resultData,
                            BaseWorkflowResp.class);
                    if (gr != null) {
                        if (gr.success) {
                            catalogListResponse = gson.fromJson(resultData, CatalogListResponse.class);
                            if (catalogListResponse != null) {
                                if (catalogListResponse.success && CollectionUtils.isNotEmpty(catalogListResponse.data)) {
                                    catalogResponses.addAll(catalogListResponse.data);
                                    Collections.sort(catalogResponses, catalogResponseComparator);
                                    onCatalogsLoaded(showAfterLoad);
                                }
                            } else {
                                onCatalogsLoadFailed(showAfterLoad);
                            }
                        } else {
                            onCatalogsLoadFailed(showAfterLoad);
                        }
                    } else {
                        onCatalogsLoadFailed(showAfterLoad);
                    }
                }
            });
            builder.start();
        } catch (Exception e) {
            AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:Exception:\n" + e.getMessage() + "\n");
        }
    }

    /**
     * Only the classify tab asks to show the result. The prefetch from loadWorkflowTypes just
     * fills catalogResponses.
     */
    private void onCatalogsLoaded(boolean show) {
        if (show) {
            ActivityUtils.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    showClassifyList();
                }
            });
        }
    }

    /**
     * Shows the empty catalog list area with a toast: the no-network text when offline, the
     * generic failure text otherwise.
     */
    private void onCatalogsLoadFailed(boolean show) {
        if (show) {
            ActivityUtils.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    commonLayout.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    classifyLayout.setVisibility(View.VISIBLE);
                    classifyListView.setVisibility(View.GONE);
                    catalogListView.setVisibility(View.VISIBLE);
                    if (!NetChangeReciver.isNetworkAvailable()) {
                        showCenterToastById(R.string.network_is_not_currently_available);
                    } else {
                        showCenterToastById(R.string.action_fail);
                    }
                }
            });
        }
    }

    /**
     * POSTs the catalog order and the catalog-to-workflow mapping from buildSortJson. On success
     * it clears both flags, requests a server pull and leaves edit mode on the UI thread; on
     * failure the screen stays in edit mode.
     */
    private void submitCatalogSort() {
        try {
            HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
            String url = WorkflowUrls.catalogProcessSortUrl();
            builder.setUrl(url);
            AppLogger.info("WorkflowTypeListActivity2", "流程分类排序:URL:\n" + url + "\n");
            builder.setMethod(HttpAsyncThread.HttpMethod.POST);
            // buildSortJson reverses workflowTypes in place on every call, so the list's order
            // after this method depends on how many times it is called.
            builder.setPostBody(buildSortJson());
            AppLogger.info("WorkflowTypeListActivity2", "流程分类排序json:" + buildSortJson());
            builder.setCallback(new HttpAsyncThread.Callback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(String resultData) {
                    AppLogger.info("WorkflowTypeListActivity2", "流程分类排序:resultData" + resultData);
                    // Runs before the reply is checked, whatever the outcome.
                    onRefresh();
                    Gson gson = new Gson();
                    BaseWorkflowResp bwr = gson.fromJson(resultData, BaseWorkflowResp.class);
                    if (bwr != null) {
                        if (bwr.success) {
                            orderChanged = false;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    orderChanged = false;
                                    titleBar.showLeftItem(0);
                                    classifyMode = false;
                                    refreshWorkflowTypes();
                                    exitEditMode();
                                }
                            });
                        } else {
                            // A failed reply shows the server's own msg text, and only when one is
                            // present.
                            if (bwr.msg != null) {
                                showCenterToast(bwr.msg);
                            }
                        }
                    } else {
                        // An unparsable or empty reply gets the no-network or generic failure
                        // toast, depending on connectivity.
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            showCenterToastById(R.string.network_is_not_currently_available);
                        } else {
                            showCenterToastById(R.string.action_fail);
                        }
                    }

                }
            });
            builder.start();
        } catch (Exception e) {
            AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:Exception:\n" + e.getMessage() + "\n");
        }
    }

    /**
     * Builds
     * {"catalogIds":[...],"processIds":[...],"mapping":[{"catalogId":..,"processIds":[...]},...]}.
     * catalogIds follow catalogResponses order; processIds and each mapping list follow the
     * reversed workflowTypes. Example: catalogs with ids [5, 2] and workflows [a1 in A, b1 in B]
     * give catalogIds [5, 2] and processIds [b1, a1].
     */
    private String buildSortJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray catalogArrayIds = new JsonArray();
        for (CatalogResponse catalogResponse : catalogResponses) {
            catalogArrayIds.add(catalogResponse.catalogId);
        }
        jsonObject.add("catalogIds", catalogArrayIds);
        JsonArray jsonArray = new JsonArray();
        // 反转整个流程列表
        Collections.reverse(workflowTypes);
        for (WorkflowTypeEntity workflow : workflowTypes) {
            jsonArray.add(workflow.processDefineId);
        }
        jsonObject.add("processIds", jsonArray);
        JsonArray catalogAndProcessIds = new JsonArray();
        // One mapping entry per catalogEntities item, in that order; a catalog with no workflows
        // still gets an empty processIds array.
        for (CatalogEntity catalogEntity : catalogEntities) {
            JsonObject catalogAndProcessId = new JsonObject();
            catalogAndProcessId.addProperty("catalogId", catalogEntity.id);
            JsonArray processIds = new JsonArray();
            for (WorkflowTypeEntity workflow : workflowTypes) {
                if (catalogEntity.equals(workflow.catalog)) {
                    processIds.add(workflow.processDefineId);
                }
            }
            catalogAndProcessId.add("processIds", processIds);
            catalogAndProcessIds.add(catalogAndProcessId);
        }
        jsonObject.add("mapping", catalogAndProcessIds);
        // Catalog ids are written as JSON numbers, while process ids are written as the strings
        // held in processDefineId.
        return jsonObject.toString();
    }
}
