/*
 * Runs the customer list screen, which loads customers through two paths. The plain path,
 * loadCustomers, pages by start id and sort time and may get a local result and a network result
 * for one request. The filtered path, loadCustomerPage, sends the filter controller's sort group,
 * labels, position and time offset, and its results go to refreshCallback or loadMoreCallback.
 * Both paths write into the one customerList that the adapter shows; once locateMode is set,
 * refreshes, pulls and retries take the filtered path. The screen also drives the new-customer
 * menu, the mass-texting checks, and the floating map and analysis entries, which a background
 * permission task gates.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.acl.activity.CustomerPermissionActivity;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.customer.CustomerLabelFilterLoader;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.adapter.CustomerLineAdapter;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerLineGroup;
import com.garsadex.pocket.customer.net.DomainSmsPrerequisiteRsp;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerLabelProviders;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.util.CustomerFilterController;
import com.garsadex.pocket.customer.util.CustomerLocator;
import com.garsadex.pocket.customer.util.CustomerStoreStatusLoader;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo.CustomerLineVoFactory;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.BottomFloatView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.HintActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.comcard.BlankActivity;
import com.garsadex.pocket.uin.common.sections.BaseListLetterActivity;
import com.garsadex.pocket.uin.widget.EntryView;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the callback target for the filter controller (label, filter, sort and location events)
 * and for the store status loader. Subclasses change its behaviour through the protected hooks and
 * switches such as supportsLocalFilter, hasSearchBar and createAdapter.
 */
public class CustomerListActivity extends BaseListLetterActivity implements AdapterView.OnItemClickListener,
        CustomerLabelFilterLoader.LabelsLoadedListener, CustomerLabelFilterLoader.LabelSelectedListener,
        CustomerLocator.LocationResultCallback, CustomerStoreStatusLoader.StoreStatusCallback,
        CustomerFilterController.FilterChangeListener {
    /**
     * Page size for every load request. refreshCurrent also uses it as the minimum row count it
     * reloads.
     */
    private static final int CUSTOMER_LOAD_COUNT = 20;
    private static final String TAG = "CustomerListActivity";
    private FilterBar filterBar;
    /**
     * Backing list passed to the adapter in onCreate. It is only changed in place (clear, addAll,
     * set, remove), so the adapter keeps seeing the same object and only needs
     * notifyDataSetChanged.
     */
    protected List<CustomerLineVo> customerList;
    /** The same list as customerList, under the name the select screens read. */
    protected List<CustomerLineVo> customers;
    /** Reset on create; the list has not been loaded yet. */
    protected boolean listLoaded;
    protected TextView emptyRefreshView;
    protected TextView noDataView;
    protected boolean showArrowHeader = true;
    /**
     * Started with CUSTOMER_MAIN_LIST each time a local first-page result arrives. Any earlier run
     * is cancelled first, and onDestroy cancels the last one.
     */
    protected DataRefreshTask loadLocalTask;
    /**
     * Read from the intent extra "extra_refresh", default false. When true, every onResume reloads
     * the first page and clears the old rows, instead of doing the partial refresh.
     */
    protected boolean refreshOnResume = false;
    /**
     * Rows from the most recent local page while paging in plain mode. The matching network page
     * removes them, so cached rows are swapped for network rows and are not shown twice.
     */
    protected List<CustomerLineVo> localCachedVos;

    protected CustomerFilterController filterController;
    /**
     * Store status loader created with this activity as its callback. initLocator starts it, its
     * result arrives in onStatusLoaded, and finish cancels it.
     */
    protected CustomerStoreStatusLoader customerLocator;

    protected View emptyContainer;
    private CustomerService.PermissionLoadTask permissionTask;
    private LoadingDialog syncDialog;
    private StringListPopup customerMenu;
    /**
     * Set when a pull-down starts a filtered reload. refreshCallback reads it so that a failed
     * pull does not also show the empty-refresh view, then clears it.
     */
    private boolean pullRefreshing;
    private TextView sectionTitle;

    /**
     * Single background thread used for the manager privilege lookup. It is shut down in
     * onDestroy, and checkManagerPrivilege stops submitting work once it is shut down.
     */
    private ExecutorService executor;
    /**
     * The row the user last opened from the list. A later, non-first onResume fetches it again
     * locally to update or remove just that row, then sets it back to null.
     */
    private CustomerLineVo pendingVo;
    /**
     * True from the end of onCreate until the end of the first onResume. This lets the first
     * resume do a full refreshCurrent and later resumes refresh only the opened row.
     */
    private boolean firstResume = false;
    private int labelVersion = CustomerCacheManager.CustomerCache.labelAllVersion;

    /**
     * Set by loadCustomerPage and resetFilter. Nothing in this class sets it back to false, so
     * after the first filtered load, refreshes, pulls and retries all go through loadCustomerPage.
     */
    protected boolean locateMode;
    /**
     * Tells onLocationResult to load a fresh first page instead of continuing after the last row.
     * resetFilter and the empty-refresh retry set it before they ask for a new location.
     */
    private boolean loadingByLocate;
    private BackgroundTask<Void, Void, Contact> adminLoadTask;
    private Contact adminContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The list must exist before createAdapter, the
        // executor before createTitleBar (which submits the privilege check), the map container
        // before initAnalysisEntry, and the filter controller before initHeaderViews.
        super.onCreate(savedInstanceState);
        //数据加载类
        if (supportsLocalFilter()) {
            // Only created when local filtering is supported. Subclasses returning false leave
            // filterController null, and the filter-bar and locate-mode branches are skipped for
            // them.
            filterController = createFilterController();
            filterController.setLocationCallback(this);
            filterController.setFilterChangeListener(this);
            filterController.setSortListener(this);
        }
        customerLocator = new CustomerStoreStatusLoader(this);
        // Must exist before createTitleBar runs, because checkManagerPrivilege submits its lookup
        // to this executor.
        executor = Executors.newSingleThreadExecutor();
        customerList = new ArrayList<CustomerLineVo>();
        // Both fields point at the same list object, so a change through either one is visible to
        // the adapter.
        customers = customerList;
        adapter = createAdapter(customerList);
        onPreInit();
        // Runs before the first onResume, which reads refreshOnResume to choose how to load.
        readIntentExtras();
        listLoaded = false;
        createTitleBar();
        if (supportsLocalFilter()) {
        }
        // Must run before initAnalysisEntry near the end of onCreate. setAnalysisEntry does
        // nothing while mapEntryContainer is null.
        initMapContainer();
        emptyRefreshView = (TextView) findViewById(R.id.txt_null_fresh);
        // Retry tap on the empty view. In filtered mode with NEAR_BY selected, it asks for a new
        // location, and onLocationResult then loads the first page because loadingByLocate is set.
        // Other filtered sorts load the first page at once. Plain mode reloads from id 0, clears
        // old rows and shows the dialog.
        emptyRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                emptyRefreshView.setVisibility(View.GONE);
                if (supportsLocalFilter() && locateMode) {
                    loadingByLocate = true;
                    showError("");
                    if (filterController.getSelectedGroup() == CustomerSortType.NEAR_BY) {
                        filterController.resetLocation();
                    } else {
                        loadCustomerPage(-1, CUSTOMER_LOAD_COUNT, false);
                    }
                } else {
                    loadCustomers(0, CUSTOMER_LOAD_COUNT, 0L, true, true);
                }
            }
        });
        noDataView = (TextView) findViewById(R.id.txt_no_data);
        // Needs filterController, customerList and the empty views to exist already. It appends
        // the list headers before the adapter is attached on the next line.
        initHeaderViews();
        listView.setAdapter(adapter);
        initActionMenu();
        listView.setOnItemClickListener(this);
        initPullRefresh();
        // Makes the first onResume do a full refreshCurrent instead of a single-row refresh.
        firstResume = true;
        if (supportsLocalFilter()) {

        }
        initAnalysisEntry(true);
        initLocator();

        // Compares the exact simple name, so subclasses of this activity do not get the list
        // advert.
        if (getClass().getSimpleName().equals("CustomerListActivity")) {
            AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "customer");
        }
    }

    /**
     * Override point so subclasses can supply their own filter controller. It is called once, in
     * onCreate.
     */
    protected CustomerFilterController createFilterController() {
        return new CustomerFilterController(this);
    }

    /**
     * Called once, with the shared customerList. The default adapter shows follow times.
     * Subclasses may return another BaseCustomerLineAdapter; onFilterChanged casts to that type.
     */
    protected BaseCustomerLineAdapter createAdapter(List<CustomerLineVo> vos) {
        CustomerLineAdapter adapter = new CustomerLineAdapter(this, vos);
        adapter.setFollowTimeEnabled(true);
        return adapter;
    }

    /**
     * Hook that runs after the list and adapter are created and before the intent extras are read
     * and the title bar is built.
     */
    protected void onPreInit() {
    }

    /**
     * Hook called after local (cached) rows are shown: for the first page once the list is
     * replaced, and for later pages once the rows are appended.
     */
    protected void onDataBound() {
    }

    /**
     * Hook called after network rows are merged into the list, in both the first-page and paging
     * paths of loadCustomers.
     */
    protected void onListRefreshed() {
    }

    @Override
    protected void onStart() {
        // In filtered mode, compares the label version the controller last saw with the global
        // one. If they differ, the filter is reset and reloaded so that changes to labels made on
        // other screens are shown. The map entry status is then checked again on every start.
        super.onStart();
        if (supportsLocalFilter()) {
            if (locateMode && filterController != null) {
                if (filterController.hasTypeChanged(CustomerCacheManager.CustomerCache.labelAllVersion)) {
                    reloadFilter();
                }
            }
        }
        loadMapConfig();
    }

    private void initLocator() {
        customerLocator.loadStatus();
    }

    /**
     * Clears the controller's selections first, so that the reload in resetFilter uses the
     * defaults.
     */
    private void reloadFilter() {
        filterController.resetFilter();
        resetFilter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes an open filter dropdown when the screen goes to the background.
        if (filterBar != null && filterBar.isDropDownShowing()) {
            filterBar.dismissPopup();
        }
    }

    /**
     * 是否支持本地过滤器
     */
    protected boolean supportsLocalFilter() {
        // Main switch for the filter controller, the filter bar and the locate-mode (filtered)
        // loading path.
        return true;
    }

    /**
     * 是否支持搜索条
     */
    protected boolean hasSearchBar() {
        // When true, initHeaderViews adds a search bar header whose taps go to onSearchClick.
        return false;
    }

    /**
     * 页面名称
     */
    @Override
    public String getPageName() {
        return getString(R.string.umengpage_customer_list);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a privilege lookup still running. If it throws, a plain shutdown
        // is tried. The cached-data refresh task is also cancelled, so it cannot outlive the
        // activity.
        super.onDestroy();
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            executor.shutdown();
        }
        if (loadLocalTask != null && !loadLocalTask.isCancelled()) {
            loadLocalTask.cancel(true);
        }
    }

    public void createTitleBar() {
        // Builds the title bar with this activity as its listeners. The right-hand item at index 1
        // starts hidden until the privilege check below decides to show it.
        helper = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.customer,
                this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class,
                R.drawable.title_add,
                TextView.class,
                R.string.manager);
        helper.setCenterTextValue(AppCenterService.getAppName((short) 54));
        helper.setLeftTextColor(1, Color.parseColor("#9D5F5F"));
        helper.hideRightItem(1);
        checkManagerPrivilege();
    }

    public void checkManagerPrivilege() {
        // The privilege lookup runs on the background executor, and only the show or hide of the
        // title item is posted back to the UI thread. Nothing is queued once onDestroy has shut
        // the executor down.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    final boolean managerAllowed = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM);
                    AppLogger.info(TAG, "查询是否显示管理员:" + managerAllowed + "  类型：" + "ManagePrivilegeType.PRVLG_MNG_CRM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (managerAllowed) {
                                helper.showRightItem(1);
                            } else {
                                helper.hideRightItem(1);
                            }
                        }
                    });
                }
            });
        }
    }

    protected void readIntentExtras() {
        // Base version reads only "extra_refresh", default false. Subclasses override it to read
        // their own extras before the first load.
        refreshOnResume = getIntent().getBooleanExtra("extra_refresh", false);
    }

    @Override
    public void onDataRefreshed(DataRefresh dataRefresh) {
        // Uses the refresh record's time when one is given, and the current time when it is null.
        if (dataRefresh != null) {
            pullListView.setLastUpdateTime(dataRefresh.updatedTime);
        } else {
            pullListView.setLastUpdateTime(System.currentTimeMillis());
        }
    }

    protected void refreshCurrent() {
        // Reloads at least one page, or as many rows as are already shown, so pages scrolled in so
        // far are kept. For example, 45 rows reloads 45 and 12 rows reloads 20.
        int size = CUSTOMER_LOAD_COUNT;
        if (customerList != null && customerList.size() > CUSTOMER_LOAD_COUNT) {
            size = customerList.size();
        }
        if (supportsLocalFilter() && locateMode) {
            loadCustomerPage(-1, size, false);
        } else {
            // Plain mode starts from id 0 with sort time 0 and keeps the old rows until the
            // results replace them. The dialog is shown only on the first resume.
            loadCustomers(0, size, 0L, false, firstResume);
        }
    }

    /**
     * True when rows come from the filtered path, where inserts must follow the filter's sorting
     * and label rules.
     */
    public boolean isLocalListShown() {
        return supportsLocalFilter() && locateMode;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "vos:" + customerList);
        super.onResume();
        // Three cases: refreshOnResume reloads from the start and clears; the first resume reloads
        // every shown row; later resumes refresh only the row that was opened.
        if (refreshOnResume) {
            loadCustomers(0, CUSTOMER_LOAD_COUNT, 0L, true, firstResume);
        } else {
            if (firstResume) {
                refreshCurrent();
            } else {
                refreshSingleVo();
            }
            // Turns paging back on, because an empty page may have switched it off before the user
            // left the screen.
            pullListView.setPullLoadEnabled(true);
        }
        // Cleared after the branch above, so the check inside it still sees the first resume.
        firstResume = false;
    }


    public void refreshSingleVo() {
        // Does nothing unless a row was opened. The row is read locally under the selected sort
        // group, or CREATE_TIME when none is selected.
        if (pendingVo != null) {
            AppLogger.info(TAG, "单条刷新：" + pendingVo.customerId);
            CustomerService.getCustomerLineVoLocale(pendingVo.customerId, (filterController.getSelectedGroup() == null ? CustomerSortType.CREATE_TIME
                    : filterController.getSelectedGroup()), new RequestSingleCallbackImpl() {

                @Override
                public void onResult(CallbackInfo<?> info) {
                    if (!info.error) {
                        Log.i(TAG, "refreshOneVo:" + customerList);
                        CustomerLineVo vo = (CustomerLineVo) info.data;
                        // Plain mode swaps the row in place if it is still in the list and removes
                        // it otherwise; both checks go by CustomerLineVo equality. Filtered mode
                        // lets updateVo apply the label filter and the sort order.
                        if (!isLocalListShown()) {
                            if (vo != null && customerList.contains(vo)) {
                                customerList.set(customerList.indexOf(vo), vo);
                                adapter.notifyDataSetChanged();
                            } else {
                                customerList.remove(pendingVo);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            updateVo(vo);
                        }
                        noDataView.setVisibility(CollectionUtils.isNotEmpty(customerList) ? View.GONE : View.VISIBLE);
                        // Cleared only on success, so a failed lookup is tried again on the next
                        // resume.
                        pendingVo = null;
                    }
                }
            });
        }
    }

    /**
     * 更新VO在列表中的位置 若不存在 则新建
     */
    public void updateVo(CustomerLineVo vo) {
        // A null result means the customer was not found, so the opened row is removed. A row is
        // dropped only when labels are selected, it matches none of them, and the sort is
        // LAST_FOLLOW_TIME. For example, with labels selected and CREATE_TIME sort, a row that
        // does not match is still added or updated. Every other case goes to addOrUpdateVo.
        if (vo == null) {
            customerList.remove(pendingVo);
        } else if (CollectionUtils.isNotEmpty(filterController.getLabelDoc().labelRecords)
                && !matchesLabelFilter(vo) && !isNotLastFollowSort(vo)) {
            if (!matchesLabelFilter(vo)) {
                customerList.remove(vo);
            }
        } else {
            addOrUpdateVo(vo);
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isNotLastFollowSort(CustomerLineVo vo) {
        // Ignores its argument. It is true unless the selected sort group is LAST_FOLLOW_TIME, and
        // a null group counts as true.
        CustomerSortType firstType = filterController.getSelectedGroup();
        return !(firstType == CustomerSortType.LAST_FOLLOW_TIME);
    }

    public boolean matchesLabelFilter(CustomerLineVo vo) {
        // True when one of the row's child labels has the same id as a child of the selected
        // filter record that has the same parent label id. Parent labels without children never
        // match. Example: the row has parent 7 with child 12; a filter of parent 7 with child 12
        // matches, while parent 7 with only child 13 does not.
        CustomerLabelDoc labelDoc = vo.labelDoc;
        if (labelDoc != null && CollectionUtils.isNotEmpty(labelDoc.labelRecords)) {
            for (CustomerLabelRecord selectedLabel : labelDoc.labelRecords) {
                if (CollectionUtils.isNotEmpty(selectedLabel.childCustomerLabels)) {
                    if (selectedLabel.customerLabel != null && filterController.getLabelDoc().labelRecords != null) {
                        for (CustomerLabelRecord record : filterController.getLabelDoc().labelRecords) {
                            if (CollectionUtils.isNotEmpty(selectedLabel.childCustomerLabels)) {
                                if (record.customerLabel != null && record.customerLabel.id == selectedLabel.customerLabel.id) {
                                    for (CustomerLabelRecord innerRecord : selectedLabel.childCustomerLabels) {
                                        if (innerRecord.customerLabel != null) {
                                            for (CustomerLabelRecord each : record.childCustomerLabels) {
                                                if (each.customerLabel != null && each.customerLabel.id == innerRecord.customerLabel.id)
                                                    return true;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void addOrUpdateVo(CustomerLineVo vo) {
        // With NEAR_BY and no known position, distances cannot be worked out, so the whole list is
        // reloaded instead.
        if (filterController.getSelectedGroup() == CustomerSortType.NEAR_BY) {
            if (filterController.getCurrentPosition() == null) {
                AppLogger.info(TAG, "按离我最近排序 location却没有值。全局刷新");
                refreshCurrent();
            } else {
                // Computes the distance from the controller's current position. The row is marked
                // nearby only when the distance is zero or more, the same rule the load callbacks
                // use.
                vo.distance = LocationUtils.getDistance(vo.position, filterController.getCurrentPosition());
                if (vo.distance >= 0.0) {
                    vo.nearby = true;
                }
                // Replaces an equal row in place, or appends a new one, then sorts the whole list
                // by distance.
                if (customerList.contains(vo)) {
                    customerList.set(customerList.indexOf(vo), vo);
                } else {
                    customerList.add(vo);
                }
                CustomerLineVoFactory.sortByDistance(customerList);
            }
        } else {
            if (customerList.contains(vo)) {
                customerList.set(customerList.indexOf(vo), vo);
            } else {
                customerList.add(vo);
            }
            // Any group other than NEAR_BY and LAST_FOLLOW_TIME, including null, sorts by creation
            // time.
            if (filterController.getSelectedGroup() == CustomerSortType.LAST_FOLLOW_TIME) {
                CustomerLineVoFactory.sortByLastFollowTime(customerList);
            } else {
                CustomerLineVoFactory.sortByCreateTime(customerList);
            }
        }
    }

    /**
     * 刷新列表
     */
    public void initPullRefresh() {
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        // Pull-down reloads the first page. Pull-up continues after the last row: filtered mode
        // passes its customer id, and plain mode also passes its sortTime.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Turns paging back on, which an empty page earlier may have switched off.
                pullListView.setPullLoadEnabled(true);
                if (supportsLocalFilter() && locateMode) {
                    noDataView.setVisibility(View.GONE);
                    // Marks this load as a pull, so a failure shows only the toast and not the
                    // empty-refresh view.
                    pullRefreshing = true;
                    loadCustomerPage(-1, CUSTOMER_LOAD_COUNT, false);
                } else {
                    pullListView.setLastUpdateTime(System.currentTimeMillis());
                    loadCustomers(0, CUSTOMER_LOAD_COUNT, 0l, true, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // With an empty list there is nothing to page after, so the pull is only logged.
                if (CollectionUtils.isNotEmpty(customerList)) {
                    long id = customerList.get(customerList.size() - 1).customerId;
                    if (supportsLocalFilter() && locateMode) {
                        loadCustomerPage(id, CUSTOMER_LOAD_COUNT, true);
                    } else {
                        long time = customerList.get(customerList.size() - 1).sortTime;
                        loadCustomers(id, CUSTOMER_LOAD_COUNT, time, false, false);
                    }
                } else {
                    Log.i(TAG, "vos is invalid.");
                }
            }

        });
    }

    public void loadCustomers(final long startId, final int count, final long sortTime,
            final boolean clearOld, boolean showDialog) {
        AppLogger.info(TAG, "开始加载客户数据 开始id:" + startId + " 数量:" + count + " sortTime:" + sortTime
                + " 是否是下拉刷新:" + clearOld + " 是否显示弹窗:" + showDialog);
        // Hides the retry view while the request is running.
        emptyRefreshView.setVisibility(View.GONE);
        CustomerService
                .getFollowCustomerLine(startId,
                        sortTime, count,
                        new SendingListener() {

                            @Override
                            public <T> void deliver(final SendingInfo<T> sendingInfo) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (startId == 0) {
                                            if (sendingInfo.channel == SendingChannel.LOCALE) {
                                                if (loadLocalTask != null
                                                        && !loadLocalTask.isCancelled()) {
                                                    loadLocalTask.cancel(true);
                                                    loadLocalTask = null;
                                                }
                                                // Refreshes the cached data each time the first page
                                                // is read from the local store.
                                                loadLocalTask = new DataRefreshTask();
                                                loadLocalTask.execute(ProtocolCodes.CUSTOMER_MAIN_LIST);
                                                if (sendingInfo.error) {
                                                    AppLogger.info(TAG, "local query error!"
                                                            + sendingInfo.errorCode);
                                                } else {
                                                    CustomerLineGroup rsp = (CustomerLineGroup) sendingInfo.data;
                                                    List<CustomerLineVo> vos = rsp.lines;
                                                    AppLogger.info(TAG, "客户主列表本地数据:" + vos + " 开始id："
                                                            + startId);
                                                    // Updates the section title count from the response
                                                    // total, before the rows are checked.
                                                    setFollowCount(rsp.total);
                                                    if (CollectionUtils.isNotEmpty(vos)) {
                                                        // 数据不为空, 显示列表
                                                        if (emptyContainer != null
                                                                && emptyContainer.getVisibility() != View.VISIBLE) {
                                                            emptyContainer
                                                                    .setVisibility(View.VISIBLE);
                                                        }
                                                        // Local rows are posted with clear false, so the
                                                        // no-data view stays hidden while the network result
                                                        // is still pending.
                                                        postDataToList(vos, false);
                                                        onDataBound();
                                                        noDataView.setVisibility(View.GONE);
                                                    } else {
                                                        // 数据为空,显示空页面
                                                        if (emptyContainer != null
                                                                && emptyContainer.getVisibility() != View.GONE) {
                                                            emptyContainer.setVisibility(View.GONE);
                                                        }
                                                        // An empty local cache shows the loading dialog,
                                                        // when the caller asked for it, until the network
                                                        // result arrives.
                                                        if (showDialog) {
                                                            showLoadingDialog();
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A network reply ends the pull-down indicator, and
                                                // also closes the dialog if this request could have
                                                // opened it.
                                                pullListView.onPullDownRefreshComplete();
                                                if (showDialog) {
                                                    dismissDialog2();
                                                }
                                                if (sendingInfo.error) {
                                                    pullListView.onPullUpRefreshComplete();
                                                    if (!CollectionUtils
                                                            .isNotEmpty(customerList)) {
                                                        // The retry view appears only when nothing is on
                                                        // screen. Rows already shown stay visible when a
                                                        // refresh fails.
                                                        setEmptyRefreshVisibility(View.VISIBLE);
                                                    }
                                                    AppLogger.info(TAG, "客户主列表网络请求失败:"
                                                            + sendingInfo.errorCode);
                                                } else {
                                                    CustomerLineGroup rsp = (CustomerLineGroup) sendingInfo.data;
                                                    List<CustomerLineVo> vos = rsp.lines;
                                                    AppLogger.info(TAG, "客户主列表网络请求返回:" + vos + " 开始id:" + startId);
                                                    setFollowCount(rsp.total);
                                                    if (vos == null) {
                                                        // A null line list is treated as empty, so the list
                                                        // is cleared and the no-data view can appear.
                                                        vos = new ArrayList<CustomerLineVo>();
                                                    }
                                                    if (vos.size() > 0
                                                            && emptyContainer != null
                                                            && emptyContainer.getVisibility() != View.VISIBLE) {
                                                        emptyContainer.setVisibility(View.VISIBLE);
                                                    } else if (vos.size() <= 0
                                                            && emptyContainer != null
                                                            && emptyContainer.getVisibility() != View.GONE) {
                                                        emptyContainer.setVisibility(View.GONE);
                                                    }

                                                    // Passing clear true lets postDataToList show the
                                                    // no-data view when the server returns no rows.
                                                    postDataToList(vos, true);
                                                    onListRefreshed();
                                                    pullListView.setPullLoadEnabled(true);
                                                }

                                            }
                                        } else {
                                            CustomerLineGroup rsp = (CustomerLineGroup) sendingInfo.data;
                                            List<CustomerLineVo> entries = null;
                                            if (rsp != null) {
                                                entries = rsp.lines;
                                                setFollowCount(rsp.total);
                                            }

                                            if (sendingInfo.channel == SendingChannel.LOCALE) {
                                                // Replaced on every local page, so only the most
                                                // recent local page's rows are later removed.
                                                localCachedVos = new ArrayList<CustomerLineVo>();
                                                if (CollectionUtils.isNotEmpty(entries)) {
                                                    localCachedVos.addAll(entries);
                                                    customerList.addAll(entries);
                                                    onDataBound();
                                                    adapter.notifyDataSetChanged();
                                                    pullListView.onPullUpRefreshComplete();
                                                }
                                                AppLogger.info(TAG, "客户主列表本地数据:"
                                                        + entries + " 开始id："
                                                        + startId);
                                            } else {
                                                pullListView.onPullUpRefreshComplete();
                                                if (sendingInfo.error) {
                                                    AppLogger.info(TAG, "网络请求失败:"
                                                            + sendingInfo.errorCode);
                                                    try {
                                                        new ErrorMessages()
                                                                .showErrorToast(
                                                                        CustomerListActivity.this,
                                                                        sendingInfo.errorCode);
                                                    } catch (Exception e) {
                                                    }

                                                } else {

                                                    AppLogger.info(TAG, "客户主列表网络请求返回:"
                                                            + entries
                                                            + " 开始id:"
                                                            + startId);

                                                    // Covers a network page that arrives with no local
                                                    // page before it.
                                                    if (localCachedVos == null) {
                                                        localCachedVos = new ArrayList<CustomerLineVo>();
                                                    }
                                                    if (CollectionUtils.isNotEmpty(entries)) {
                                                        // Drops the cached copies, found by equality, before
                                                        // adding the network rows. Rows already present are
                                                        // skipped, so a row shows at most once.
                                                        customerList.removeAll(localCachedVos);

                                                        for (CustomerLineVo each : entries) {
                                                            if (!customerList.contains(each)) {
                                                                customerList.add(each);
                                                            }
                                                        }
                                                        onListRefreshed();
                                                        adapter.notifyDataSetChanged();
                                                    } else {
                                                        customerList
                                                                .removeAll(localCachedVos);
                                                        onListRefreshed();
                                                        adapter.notifyDataSetChanged();
                                                        // An empty network page marks the end of the list,
                                                        // so pull-up paging is switched off.
                                                        pullListView.setPullLoadEnabled(false);
                                                        Log.e(TAG, "");
                                                    }

                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }, clearOld);
    }

    public void initActionMenu() {
        // Menu items come from the customer_new array. Positions 0 to 3 start photo capture, the
        // new-customer screen, the web console prompt and the mass-texting check; other positions
        // do nothing.
        customerMenu = new StringListPopup(this, R.array.customer_new);
        customerMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int pos, String value) {
                switch (pos) {
                    case 0: {
                        takePhoto();
                        break;
                    }
                    case 1: {
                        AppRouter.CustomerIntents.startCustomerNew(CustomerListActivity.this);
                        break;
                    }
                    case 2: {
                        Resources ress = getResources();
                        AppRouter.VerifyIntents.startWebConsole(CustomerListActivity.this, ress.getString(R.string.web_pocket_input), ress
                                .getString(R.string.login_web_customer_alert), ress.getString(R.string.login_web));
                        break;
                    }
                    case 3:
                        loadSmsPrerequisite();
                    default: {
                        break;
                    }
                }
                // The menu closes after any selection, including positions with no action.
                customerMenu.dismiss();
            }

        });
    }


    /**
     * 获取短信前置条件
     */
    private void loadSmsPrerequisite() {
        // Shows a progress message; onRefresh is called on the error path here and on most later
        // branches.
        showProgressMessage("");
        CustomerNetExecutor.dispatchRequest(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The privilege and the current contact are read on the callback's thread, before
                // the work is posted to the UI thread.
                final boolean storeManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_STORE);
                final Contact contact = ApplicationUtils.getCurrentContact();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the screen is finishing or destroyed, so no toast or
                        // navigation happens for a closed screen.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        if (info.error) {
                            onRefresh();
                            new ErrorMessages().showErrorToast(CustomerListActivity.this, info.errorCode);
                        } else {
                            DomainSmsPrerequisiteRsp rsp = (DomainSmsPrerequisiteRsp) info.data;
                            handleSmsPrerequisite(rsp, storeManager, contact);
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * 跳转短信界面分坡
     */
    private void handleSmsPrerequisite(DomainSmsPrerequisiteRsp rsp, boolean storeManager, Contact contact) {
        // Branches on checkResult. Values 1 and 5 open the mass-texting filter screen with the
        // response. Value 2 shows the buy hint and value 4 the extend hint, both through
        // checkAdminAndShow. Value 3 shows a hint that depends on whether the user is an admin.
        // Other values do nothing.
        switch (rsp.checkResult) {
            case 1:
            case 5:
                onRefresh();
                AppRouter.CustomerIntents.startCustmFilterMassTexting(this, rsp);
                break;
            case 2:
                checkAdminAndShow(storeManager, 1);
                break;
            case 3:
                onRefresh();
                // Admin users get the privilege hint; everyone else gets a hint screen for
                // applying for mass texting.
                if (contact != null && contact.pidType == PidType.ADMIN) {
                    AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_testing_privilege_tips_for_admin), null, -1, 0, null, null);
                } else {
                    AppRouter.CustomerIntents.startUnModifyHint(this, getString(R.string.mass_texting), getString(R.string.apply_for_mass_texting), R.string
                            .apply_for_mass_texting_hint);
                }
                break;
            case 4:
                checkAdminAndShow(storeManager, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 检查联系人信息并跳转到对应界面
     */
    private void checkAdminAndShow(final boolean storeManager, final int type) {
        // Uses a stored admin contact when one is set. Otherwise it loads the admin contact in the
        // background, and a null result shows the load-failure toast instead of a hint.
        if (adminContact != null) {
            onRefresh();
            showSmsTypeHint(adminContact, storeManager, type);
        } else {
            adminLoadTask = new BackgroundTask<Void, Void, Contact>() {
                @Override
                protected Contact doInBackground(Void... params) {
                    return ContactService.getAdminContact();
                }

                @Override
                protected void onPostExecute(Contact contact) {
                    super.onPostExecute(contact);
                    onRefresh();
                    if (contact != null) {
                        showSmsTypeHint(contact, storeManager, type);
                    } else {
                        showCenterToastById(R.string.fail_to_load_admin);
                    }
                }
            };
            adminLoadTask.execute();

        }
    }

    /**
     * 根据不同的类型，跳转不同的界面
     */
    private void showSmsTypeHint(Contact contact, boolean storeManager, int type) {
        // Type 1 shows the buy hint and type 2 the extend hint; other types show nothing.
        switch (type) {
            case 1:
                showMassTextingBuyDialog(contact, storeManager);
                break;
            case 2:
                showMassTextingExtendDialog(contact, storeManager);
                break;
            default:
                break;
        }
    }

    /**
     * 根据是否有权限显示未开通短信的提示信息
     */
    private void showMassTextingBuyDialog(Contact contact, boolean storeManager) {
        // Users without the store privilege get a suggestion naming the admin. The start offset is
        // str_first's length and the span length is content's length, so the admin name plus the
        // second part form the link. For example, prefix length 5, name 3 and second part 6 give
        // offset 5 and length 9. Tapping the link opens a chat with the contact through
        // ContactIMHintCallback.
        if (!storeManager) {
            String str_first = getString(R.string.mass_texting_buy_suggestion_1) + " ";
            String str_name = contact.name;
            String str_2nd = getString(R.string.mass_texting_buy_suggestion_2);
            String str_end = getString(R.string.mass_texting_buy_suggestion_3);
            String content = str_name + str_2nd;
            String suggestion = str_first + content + str_end;

            AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_not_buy_hint), suggestion, str_first
                    .length(), content.length(), new ContactIMHintCallback(), contact);
        } else {
            // Store managers get a plain suggestion with offset -1, length 0 and no callback or
            // contact.
            AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_not_buy_hint), getString(R.string
                    .mass_texting_buy_suggestion_with_permission), -1, 0, null, null);
        }
    }

    private void showMassTextingExtendDialog(Contact contact, boolean storeManager) {
        // Same layout as the buy hint, but with the extend texts and the hint about insufficient
        // messages.
        if (!storeManager) {
            String str_first = getString(R.string.mass_texting_extend_suggestion_1) + " ";
            String str_name = contact.name;
            String str_2nd = getString(R.string.mass_texting_extend_suggestion_2);
            String str_end = getString(R.string.mass_texting_extend_suggestion_3);
            String content = str_name + str_2nd;
            String suggestion = str_first + content + str_end;
            AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_sms_not_sufficient_hint), suggestion, str_first
                    .length(), content.length(), new ContactIMHintCallback(), contact);
        } else {
            AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_sms_not_sufficient_hint), getString(R.string
                    .mass_texting_buy_suggestion_with_permission), -1, 0, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps photoPath under "logoPath" so the photo result can find the file after the
        // activity has been recreated.
        outState.putString("logoPath", photoPath);
        Log.i(TAG, "onSaveInstanceState logopath:" + photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the path saved in onSaveInstanceState for use in onActivityResult.
        photoPath = savedInstanceState.getString("logoPath");
        Log.i(TAG, "onRestoreInstanceState logopath:" + photoPath);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Checks "extra_custm_sid_created" first and falls back to
            // "extra_customer_sid_selected". Missing extras default to -1, so only positive ids
            // add a row.
            long id = intent.getLongExtra("extra_custm_sid_created", -1);
            AppLogger.info(TAG, "创建客户时相似客户创建成功后回调到列表界面 创建客户id:" + id);
            if (id > 0) {
                onCustomerCreated(id);
            } else {
                id = intent.getLongExtra("extra_customer_sid_selected", -1);
                if (id > 0) {
                    onCustomerCreated(id);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request code 3 handles the photo at photoPath;
        // request code 110 handles a created customer id.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    try {
                        // Logging only. new File throws on a null path, and the catch keeps that
                        // from stopping the processing below.
                        File file = new File(photoPath);
                        AppLogger.info(TAG, "拍照结束开始处理图片:" + photoPath + " file:" + file.exists() + " length:" + file
                                .length());
                    } catch (Exception e) {
                        AppLogger.info(TAG, "LogoPath文件异常:" + Log.getStackTraceString(e));
                    }
                    if (!isFinishing()) {
                        // Compresses the photo so its longer edge is at most 1024 and its shorter
                        // edge at most 768, at quality 70, into the cache file's folder. The
                        // result path is then passed to BlankActivity.
                        BitmapUtils.EdgeLimit limit = new BitmapUtils.EdgeLimit();
                        limit.longerEdge = 1024;
                        limit.shorterEdge = 768;
                        try {
                            File cache = FileUtils2.getCacheFile();
                            BitmapUtils.CompResult result = BitmapUtils.compressToCache(photoPath, limit, 70,
                                    false, cache.getParentFile());
                            Intent intent = new Intent(this, BlankActivity.class);
                            intent.putExtra("key_path", result.file.getAbsolutePath());
                            Class<?> target = getCustomerTargetClass();
                            // Tells the next screen where it came from: the subclass's target
                            // class if it gives one, otherwise this activity's runtime class.
                            intent.putExtra("key_from_activity", target == null ? getClass() : target);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.info(TAG, Log.getStackTraceString(e));
                        }
                    }
                    break;
                case 110:
                    if (data != null) {
                        long id = data.getLongExtra("extra_custm_sid_created", 0);
                        AppLogger.info(TAG, "创建客户成功后回调到列表界面 创建客户id:" + id);
                        // An id of 0 means no id came back, so the shown rows are reloaded
                        // instead.
                        if (id != 0) {
                            onCustomerCreated(id);
                        } else {
                            refreshCurrent();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    protected Class<?> getCustomerTargetClass() {
        // Subclasses return a class to pass as the origin of the photo flow; null means the
        // runtime class is used.
        return null;
    }

    public void onCustomerCreated(long id) {
        AppLogger.info(TAG, "创建完成后返回创建成功的客户的sid:" + id);
        // Reads the new customer locally under the current sort group, or CREATE_TIME when none is
        // selected.
        CustomerService.getCustomerLineVoLocale(id, (filterController.getSelectedGroup() == null ? CustomerSortType.CREATE_TIME
                : filterController.getSelectedGroup()), new RequestSingleCallbackImpl() {

            @Override
            public void onResult(CallbackInfo<?> info) {
                if (!info.error) {
                    CustomerLineVo vo = (CustomerLineVo) info.data;
                    if (vo != null) {
                        // Plain mode puts the new row first. Filtered mode lets updateVo apply the
                        // label filter and the sort order.
                        if (!isLocalListShown()) {
                            customerList.add(0, vo);
                        } else {
                            updateVo(vo);
                        }
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(CollectionUtils.isNotEmpty(customerList) ? View.GONE
                                : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open filter dropdown; only the next one leaves the
        // screen.
        if (supportsLocalFilter() && filterBar.isDropDownShowing()) {
            filterBar.dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    public void showSyncDialog() {
        if (!isFinishing()) {
            // Any earlier dialog is closed first, so syncDialog always refers to the one showing.
            dismissDialog2();
            syncDialog = LoadingDialog.showBlockingRes(this, R.string.loading);
        }
    }

    public void showLoadingDialog() {
        if (!isFinishing()) {
            dismissDialog2();
            // Non-blocking counterpart of showSyncDialog, also closing any earlier dialog first.
            syncDialog = new LoadingDialog(this);
            syncDialog.setMessage("");
            syncDialog.show();
        }
    }

    public void dismissDialog2() {
        // Any Exception or Error thrown while dismissing is logged instead of thrown, so it cannot
        // break the callbacks that call this.
        try {
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.info(TAG, "dismissDialog accure exception:" + e);
        } catch (Error e) {
            AppLogger.info(TAG, "dismissDialog accure error:" + e);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right: {
                // add new item
                int xOff = -customerMenu.getWidth() + v.getWidth() - 14;
                customerMenu.showAsDropDown(v, xOff, -10);
                break;
            }
            case R.id.view_title_right2:
                // Opens the customer permission management screen; this item is shown only when
                // the privilege check passed.
                Intent intent = new Intent(this, CustomerPermissionActivity.class);
                intent.putExtra("permission_type", LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
                intent.putExtra("permission_manager_title", getString(R.string.customer_manager));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    protected void showPermissionOrAdminHint(int type, Contact contact) {
        // Type 0 with the CRM manager privilege shows the admin hint. Every other case opens the
        // copy-to screen with that type and contact.
        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM) && type == 0) {
            AppRouter.CustomerIntents.startUnModifyAdmin(this, getString(R.string.admin_customer_not_permission_hit)
                    , getString(R.string.apply_no_customer_look_record_title));
        } else {
            AppRouter.CustomerIntents.startCustomerCopyTo(this, type, contact, null);
        }
    }

    protected boolean supportsFilterIcon() {
        return true;
    }

    /**
     * 筛选菜单
     */
    protected void openSearch() {
        // Opens the filter type screen. The search header's filter icon reaches it when
        // supportsFilterIcon is true.
        AppRouter.CustomerIntents.startCustomerFilterType(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, lets the filter bar close its dropdown if the touch is outside it.
        // The event is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (filterBar != null) {
                filterBar.dismissIfTouchOutside(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected FilterBar createTopFilterBar() {
        return filterController.createTopFilterBar();
    }

    protected FilterBar createBottomFilterBar() {
        return filterController.createBottomFilterBar();
    }

    protected boolean showDividerBeforeFilter() {
        return true;
    }

    protected boolean useSideFilterBar() {
        return false;
    }

    protected boolean useFilterBar() {
        return true;
    }

    protected void onSearchClick() {
    }

    public void initHeaderViews() {
        // Headers are appended in this order: search bar, scan arrow header, section title (only
        // without local filtering), then the filter bar and its dividers.
        if (hasSearchBar()) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.view_searchbar,
                    listView.getHeaderContainer(), false);
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSearchClick();
                }
            });
            if (supportsFilterIcon()) {
                View fakeSearchView = headerView.findViewById(R.id.tv_filter);
                fakeSearchView.setVisibility(View.VISIBLE);
                fakeSearchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSearch();
                    }
                });
            }
            listView.appendHeader(headerView);
        }
        if (showArrowHeader) {
            View contentsHeader = inflater.inflate(
                    R.layout.view_conents_arrow_header,
                    listView.getHeaderContainer(), false);
            ((TextView) contentsHeader.findViewById(R.id.txt_content))
                    .setText(R.string.customer_could_scan);
            ((ImageView) contentsHeader.findViewById(R.id.img_line))
                    .setVisibility(View.GONE);
            listView.appendHeader(contentsHeader);
            contentsHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores taps that come too fast, so repeated taps do not restart the
                    // permission task.
                    if (!FastClickUtils.isFastClick()) {

                        // Entry 1 makes the permission result go to showPermissionOrAdminHint.
                        requestPermission(1);
                    }
                }
            });

            if (!supportsLocalFilter()) {
                View sectionView = inflater.inflate(R.layout.new_sections_layout, listView.getHeaderContainer(), false);
                sectionTitle = ((TextView) sectionView.findViewById(R.id.txt_sections));
                String title = getString(R.string.follow_customer);
                // The list is still empty when onCreate calls this, so the title starts without a
                // count; setFollowCount adds the count later.
                title = customerList.size() > 0 ? title + "(" + customerList.size() + ")" : title;
                sectionTitle.setText(title);
                listView.appendHeader(sectionView);
            }
        }

        if (supportsLocalFilter()) {
            if (useFilterBar()) {
                if (showDividerBeforeFilter()) {
                    View divider = inflater.inflate(R.layout.view_divider, listView.getHeaderContainer(), false);
                    listView.appendHeader(divider);
                }
                FrameLayout frameLayout = ((FrameLayout) findViewById(R.id.fl_content));
                // Containers are set before the bars are created. The top bar lives in the list
                // header, and the bottom bar is added to the content frame at search height as its
                // cover.
                filterController.setTopContainer(listView.getHeaderContainer());
                filterController.setBottomContainer(frameLayout);
                // The bottom bar is created first because the top bar needs it for setCover.
                FilterBar vc = createBottomFilterBar();
                filterBar = createTopFilterBar();
                filterBar.setCover(vc);
                // Filter items are set up only after both bars and their containers exist.
                filterController.initFilterItems();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.search_height));
                frameLayout.addView(vc, lp);
                // The top bar is the list's floating item, and the controller's watcher tracks
                // whether it is visible.
                listView.setFloatingItem(filterBar);
                listView.setFloatingItemWatcher(filterController.createItemVisibilityListener());
                View divider = inflater.inflate(R.layout.view_divider, listView.getHeaderContainer(), false);
                listView.appendHeader(divider);
            } else if (useSideFilterBar()) {
                // Side variant: the top bar and a divider are stacked in a vertical layout inside
                // the separate filter-bar frame, with no bottom cover.
                FrameLayout frameLayout = ((FrameLayout) findViewById(R.id.fl_for_filterbar));

                LinearLayout pflLayout = new LinearLayout(this);
                filterController.setTopContainer(pflLayout);
                filterBar = createTopFilterBar();
                filterController.initFilterItems();
                pflLayout.setOrientation(LinearLayout.VERTICAL);
                View divider = inflater.inflate(R.layout.view_divider, listView.getHeaderContainer(), false);
                pflLayout.addView(filterBar);
                pflLayout.addView(divider);
                frameLayout.addView(pflLayout);
            }
            // Label selections reach onLabelSelected whichever bar variant is used.
            filterController.setLabelSelectedListener(this);
        }
    }

    public void setFollowCount(long count) {
        // Only has an effect when the section title exists, which is only without local filtering.
        // A count of 0 or less shows the plain title; 37 gives the title followed by "(37)".
        if (sectionTitle != null) {
            String title = getString(R.string.follow_customer);
            title = count > 0 ? title + "(" + count + ")" : title;
            sectionTitle.setText(title);
        }
    }

    protected void openMapModel() {
        // Entry 2 makes the permission result open the customer map page.
        requestPermission(2);
    }

    @Override
    public void finish() {
        super.finish();
        // Stops a running permission task and the store status load, so their callbacks do not act
        // on a closing screen.
        if (permissionTask != null && !permissionTask.isCancelled()) {
            permissionTask.cancel(true);
            permissionTask = null;
        }
        if (customerLocator != null) {
            customerLocator.cancelLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the headers, so header taps are ignored and the index is shifted.
        // For example, with 3 headers, position 5 maps to row 2.
        if (position >= listView.getHeaderViewsCount()) {
            try {
                AppRouter.CustomerIntents.startCustomerInfo(this, customerList.get(position - listView.getHeaderViewsCount()).customerId,
                        false, customerList.get(position - listView.getHeaderViewsCount()));
                // Remembered so the next onResume refreshes only this row. Any exception while
                // opening is printed and swallowed.
                pendingVo = customerList.get(position - listView.getHeaderViewsCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void postDataToList(List<CustomerLineVo> vos, boolean clear) {
        Log.i(TAG, "postDataToUiThread clear:" + vos);
        // Replaces the contents in place so the adapter keeps the same list. The no-data view
        // appears only when clear is true and the list ends up empty.
        customerList.clear();
        customerList.addAll(vos);
        if (clear && !CollectionUtils.isNotEmpty(customerList)) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        // Subclasses see the new rows before the adapter is notified.
        onDataLoaded(customerList, clear);
        adapter.notifyDataSetChanged();
    }

    protected void onDataLoaded(List<CustomerLineVo> vos, boolean clear) {
    }

    public void setEmptyRefreshVisibility(int visibility) {
        emptyRefreshView.setVisibility(visibility);
    }

    @Override
    public void onLocationResult(boolean success) {
        AppLogger.info(TAG, "onLocateFinish: " + " success = " + success + "  loading = "
                + loadingByLocate);
        // After a location success, a pending reset loads the first page. Otherwise it continues
        // after the last row, where an id of 0 or less becomes -1. An empty list loads the first
        // page. On failure, onRefresh runs and the retry view is shown.
        if (success) {
            if (loadingByLocate) {
                loadingByLocate = false;
                loadCustomerPage(-1, CUSTOMER_LOAD_COUNT, false);
            } else {
                if (customerList.size() > 0) {
                    long id = customerList.get(customerList.size() - 1).customerId;
                    id = id <= 0 ? -1 : id;
                    loadCustomerPage(id, CUSTOMER_LOAD_COUNT, true);
                } else {
                    loadCustomerPage(-1, CUSTOMER_LOAD_COUNT, false);
                }
            }
        } else {
            onRefresh();
            emptyRefreshView.setVisibility(View.VISIBLE);
        }
    }

    protected void loadCustomerPage(long id, int count, boolean loadMore) {
        // Switches the screen to the filtered path. The position is sent only for NEAR_BY; -1 is
        // the first-page id used here. loadMore picks which callback gets the result.
        locateMode = true;
        CustomerService.getFollowCustomerLine(id, filterController
                .getSelectedGroup() == CustomerSortType.NEAR_BY ? filterController
                .getCurrentPosition() : null, count,
                filterController.getLabelDoc(), filterController
                .getSelectedGroup(), filterController
                .getTimeOffset(),
                loadMore ? loadMoreCallback : refreshCallback);
    }

    protected void resetFilter() {
        // Clears the rows and the no-data view, turns paging back on, and marks loadingByLocate.
        // NEAR_BY then asks for a new location and loads in onLocationResult; other sorts load the
        // first page at once.
        Log.i(TAG, "filter clear.");
        customerList.clear();
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(View.GONE);
        pullListView.setPullLoadEnabled(true);
        showError("");
        loadingByLocate = true;
        if (filterController.getSelectedGroup() == CustomerSortType.NEAR_BY) {
            locateMode = true;
            filterController.resetLocation();
        } else {
            loadCustomerPage(-1, CUSTOMER_LOAD_COUNT, false);
        }
    }


    protected Callback refreshCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // Results are dropped once the screen is finishing or destroyed. Otherwise the work
            // runs on the UI thread and first ends the refresh indicators.
            if (!isFinishing() && !isActivityDestroyed()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                        pullListView.onPullDownRefreshComplete();
                        if (info.error) {
                            // A failure from a pull keeps the current rows without the retry view;
                            // other failures show the retry view.
                            if (!pullRefreshing) {
                                emptyRefreshView.setVisibility(View.VISIBLE);
                            }
                            pullRefreshing = false;
                            new ErrorMessages().showErrorToast(CustomerListActivity.this, info.errorCode);
                        } else {
                            pullRefreshing = false;
                            if (filterController != null) {
                                // On success the controller saves the selected group and clears
                                // its filter before the rows are replaced.
                                filterController.saveSelectedGroup();
                                filterController.clearFilter();
                            }
                            CustomerLineGroup rsp = (CustomerLineGroup) info.data;
                            Log.i(TAG, "addcallback clear.");
                            customerList.clear();
                            // A null response, missing lines or zero lines all give the no_content
                            // text.
                            if (rsp == null || rsp.lines == null || rsp.lines.size() <= 0) {
                                noDataView.setText(R.string.no_content);
                                noDataView.setVisibility(View.VISIBLE);
                                AppLogger.info(TAG, "rsp is null");
                            } else {
                                // With NEAR_BY, rows whose distance is zero or more are marked
                                // nearby, the same rule addOrUpdateVo uses.
                                if (filterController.getSelectedGroup() == CustomerSortType.NEAR_BY) {
                                    for (CustomerLineVo vo : rsp.lines) {
                                        if (vo.distance >= 0) {
                                            vo.nearby = true;
                                        }
                                    }
                                }
                                customerList.addAll(rsp.lines);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    protected Callback loadMoreCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // Checks only isFinishing before posting. The work runs on the UI thread and first
            // ends the pull-up indicator.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pullListView.onPullUpRefreshComplete();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(CustomerListActivity.this, info.errorCode);
                        } else {
                            CustomerLineGroup rsp = (CustomerLineGroup) info.data;
                            if (rsp == null) {
                                AppLogger.info(TAG, "rsp is null");
                            } else {
                                if (rsp.lines == null || rsp.lines.size() <= 0) {
                                    // An empty page means there is nothing more to load, so
                                    // pull-up paging is switched off; a null response is only
                                    // logged.
                                    pullListView.setPullLoadEnabled(false);
                                } else {
                                    if (filterController.getSelectedGroup() == CustomerSortType.NEAR_BY) {
                                        for (CustomerLineVo vo : rsp.lines) {
                                            if (vo.distance >= 0) {
                                                vo.nearby = true;
                                            }
                                        }
                                    }
                                    customerList.addAll(rsp.lines);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    };


    @Override
    public void onLabelSelected(CustomerLabelDoc original, boolean changed) {
        // Reloads only when the selection really changed.
        if (changed) {
            resetFilter();
        }
    }

    @Override
    public void onFilterChanged(CustomerSortType sortType, Long offset, boolean changed) {
        if (changed) {
            ((BaseCustomerLineAdapter) adapter).setDistanceMode(sortType == CustomerSortType.NEAR_BY);
            resetFilter();
        }
    }

    @Override
    public void onStatusLoaded(boolean enable) {
        // Passes the store status to the controller's source setting, but only when local
        // filtering is on.
        if (supportsLocalFilter() && filterController != null) {
            filterController.setSourceEnabled(enable);
        }
    }

    @Override
    public void onLabelsLoaded(List<Object> dividers, List<CustomerLabelRecord> records) {
        // Both label providers are created once and reused. Their records are appended in a fixed
        // order, follow state then trade state, and the loaded records come after them; null
        // records add nothing.
        if (recentItem == null) {
            recentItem = new CustomerLabelProviders.FollowStateLabels(this);
        }
        dividers.add(recentItem.buildRecord());

        if (storeItem == null) {
            storeItem = new CustomerLabelProviders.TradeStateLabels(this);
        }
        dividers.add(storeItem.buildRecord());
        if (records != null) {
            dividers.addAll(records);
        }
    }

    protected CustomerLabelProviders.TradeStateLabels storeItem;
    protected CustomerLabelProviders.FollowStateLabels recentItem;

    protected void requestPermission(final int analysisEntry) {
        // Only one permission task runs at a time; a new request cancels the one still running.
        if (permissionTask != null && !permissionTask.isCancelled()) {
            permissionTask.cancel(true);
            permissionTask = null;
        }

        permissionTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {
            @Override
            public void startSyncNetPermissionCallback() {
                // The blocking dialog is shown while the permission sync runs and closed when it
                // ends.
                showSyncDialog();
            }

            @Override
            public void endSyncNetPermissionCallback() {
                dismissDialog2();
            }

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Errors and a missing contact are ignored. Otherwise analysisEntry picks the
                // target: 1 is the permission or admin hint, 2 is the map page, 3 is the analysis
                // screen with permissionType. entry.index is passed to each.
                if (!info.error) {
                    CustomerService.ContactEntry entry = (CustomerService.ContactEntry) info.data;
                    if (entry.contact != null) {
                        switch (analysisEntry) {
                            case 1:
                                showPermissionOrAdminHint(entry.index, entry.contact);
                                break;
                            case 2:
                                openCustomerPage(entry.index);
                                break;
                            case 3:
                                CustomerNavigator.openAnalysisMain(CustomerListActivity.this, permissionType, entry.index);
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        }, LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
    }

    /**
     * Vertical container at the bottom right of the content frame. It holds the map entry at index
     * 0 and the analysis entry after it.
     */
    LinearLayout mapEntryContainer;
    private View mapFloatView;
    private View analysisEntry;
    /**
     * Set to 1 or 2 by setAnalysisEntry and passed to the analysis screen. It stays 0 for
     * subclasses that get no analysis entry.
     */
    private int permissionType;

    protected void initMapContainer() {
        // Margins come from dimension resources, and the container is added on top of the content
        // frame.
        mapEntryContainer = new LinearLayout(this);
        mapEntryContainer.setOrientation(LinearLayout.VERTICAL);
        int bottomMargin = getResources().getDimensionPixelOffset(
                R.dimen.custm_map_model_margin_bottom);
        int rightMargin = getResources()
                .getDimensionPixelOffset(R.dimen.custm_map_model_margin_right);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, rightMargin, bottomMargin);
        FrameLayout main = (FrameLayout) findViewById(R.id.fl_content);
        main.addView(mapEntryContainer, lp);
    }

    protected boolean supportsMapEntry() {
        return true;
    }

    /**
     * Shows the map entry only when the product status says it was bought. The finishing and
     * destroyed check is made before posting to the UI thread.
     */
    private class CustomerMapCallback extends ResultCallback<ProductStatus> {

        @Override
        public void onSuccess(ProductStatus data, List<ProductStatus> moduleDatas) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            if (data == null || !data.bought) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMapEntry();
                }
            });
        }

        @Override
        public void onError(int errCode) {
            if (!isFinishing() && isActivityDestroyed()) {
            }
        }

    }

    protected void loadMapConfig() {
        // Called from every onStart. showMapEntry's parent check keeps repeated successes from
        // adding the entry twice.
        if (supportsMapEntry()) {
            StoreService3.loadProductStatus(ConfigureModule.CUSTOMER_MAP,
                    new CustomerMapCallback());
        }
    }

    private void showMapEntry() {
        // The map view is built once and reused. Adding it at index 0 puts it above the analysis
        // entry in the vertical container.
        if (mapFloatView == null) {
            BottomFloatView view = new BottomFloatView(this);
            view.setIconRes(R.drawable.v2__custom__map_model);
            view.setBackgroundRes(R.drawable.shape_circle_map_green);
            view.setTitleRes(R.string.map_model_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMapModel();
                }
            });
            mapFloatView = view;
        }
        if (mapEntryContainer != null) {
            if (mapFloatView.getParent() == null) {
                mapFloatView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mapEntryContainer.addView(mapFloatView, 0);
            }
        }
    }

    protected void openCustomerPage(int type) {
        // Type 0 passes false to the map screen; any other type passes true.
        CustomerNavigator.openMapModel(this, 0, type != 0);
    }

    /**
     * Static, so it keeps no reference to the activity. The hint passes the contact back as obj,
     * and the chat opens with CLEAR_TOP.
     */
    public static class ContactIMHintCallback implements HintActivity.LinkClickListener {
        @Override
        public void onLinkClick(HintActivity context, Object obj) {
            new ChatNavigator().openContactChat(context, (Contact) obj, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
        }
    }

    protected void initAnalysisEntry(boolean showOrRemove) {
        // Compares exact simple names. CustomerListActivity gets permission type 1 and
        // CustomerCopyToMeActivity gets type 2; other subclasses get no analysis entry.
        if (getClass().getSimpleName().equals(CustomerListActivity.class.getSimpleName())) {
            setAnalysisEntry(showOrRemove, 1);
        } else if (getClass().getSimpleName().equals(CustomerCopyToMeActivity.class.getSimpleName())) {
            setAnalysisEntry(showOrRemove, 2);
        }
    }

    private void setAnalysisEntry(boolean showOrRemove, final int permissionType) {
        // permissionType is stored even when the container does not exist, so requestPermission(3)
        // still has it.
        CustomerListActivity.this.permissionType = permissionType;
        if (mapEntryContainer != null) {
            if (showOrRemove) {
                if (analysisEntry == null) {
                    // Inflating against mapEntryContainer without attaching gives LinearLayout
                    // params, which then get the top margin.
                    EntryView view = (EntryView) LayoutInflater.from(this).inflate(R.layout.view_coupon_button, mapEntryContainer, false);
                    view.setColor(getResources().getColor(R.color.entry_view_default_color));
                    view.setIcon(R.drawable.ico_sales_analysis);
                    view.setText(R.string.title_ananisy);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    if (lp != null) {
                        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.coupon_view_tooth_space);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermission(3);
                        }
                    });
                    analysisEntry = view;
                }

                // The view is removed from any current parent before it is added, because Android
                // throws if a child that already has a parent is added.
                if (analysisEntry.getParent() != null) {
                    ((ViewGroup) analysisEntry.getParent()).removeView(analysisEntry);
                }
                mapEntryContainer.addView(analysisEntry);
            } else {
                // The entry is only detached here; the view object is kept for reuse.
                if (analysisEntry != null) {
                    mapEntryContainer.removeView(analysisEntry);
                }
            }
        }
    }
}
