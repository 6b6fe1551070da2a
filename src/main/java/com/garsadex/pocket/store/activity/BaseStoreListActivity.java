/*
 * Shows the store's product list by loading the store-admin flag first and the products second,
 * then filtering, labeling and sorting the products, and splitting them under a tab bar when there
 * are enough of them. onLoadFinished2 and retries call loadData, whose admin callback sets
 * hasCoupon before fetchStoreData requests the products. The product callback resolves
 * selectedTag, then on the UI thread drops products whose tag is not a key of the label map or
 * whose function is disabled, maps tags to display labels and sorts with ProductComparator.
 * refreshProducts keeps the full list in products, and each tab selection filters that list by
 * showingTag. A privilege-flag task started in onStart toggles a title-bar red dot, and
 * checkCoupon adds or removes a floating coupon button.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.adapter.ProductListRenderer;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreAdminHelper;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.entity.IndexedItem;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductListResult;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.EntryView;
import com.garsadex.pocket.uin.widget.FadeAwayScrollableTabBar;
import com.garsadex.pocket.uin.widget.SelectableHorizontalScrollbar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseStoreListActivity extends BaseListActivity<Product> implements ProductListRenderer.ProductCallback, SelectableHorizontalScrollbar.SelectChangedListener {

    // 这些标签的名称会加入到标签列表中
    private static final int[] excludedTags = {};
    /**
     * Created anew in onShowLoading; createItemView hands every row to it, so it has to exist
     * before any row is built.
     */
    private ProductListRenderer adapter6;
    private View couponView;
    // 是否是企业用户
    protected boolean hasCoupon;
    protected LayoutInflater inflater8;
    /**
     * Name of the tab to preselect when the tab bar is built; set by resolveSelectedTag and
     * compared with tab texts through TabNameFilter.
     */
    private String selectedTag;
    /**
     * Raw tag from the launching intent: -1000, the default when the extra is absent, selects the
     * all label; -99 selects the public-use label; 54 selects an empty name.
     */
    private short initialTag;

    /**
     * Full filtered and sorted list from the last successful load; tab changes filter this list
     * instead of reloading.
     */
    private List<Product> products = new ArrayList<Product>();
    // 顶部切换的标签
    private List<IndexedItem> tabItems;
    // 所有标签
    private String allLabel;
    // 切换的标签
    private FadeAwayScrollableTabBar tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // The default -1000 is the same key fetchStoreData uses for the all tab, so a missing
        // extra behaves like choosing the all tab.
        initialTag = intent.getShortExtra("extra_initial_tag", (short) -1000);
        return intent;
    }

    @Override
    public boolean isEnterpriseMode() {
        return hasCoupon;
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        // 根据模式和身份显示或隐藏右边按钮
        if (StorePermissionHelper.isProfessionEnabled()) {
            titleBar.hideRightItem(0);
        } else {
            titleBar.showRightItem(0);
        }
        // Right item 1 is shown only when a current contact exists and its pidType is ADMIN; a
        // null contact hides it.
        if (MoaApplication.getInstance2().getCurrentContact() != null && MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN) {
            titleBar.showRightItem(1);
        } else {
            titleBar.hideRightItem(1);
        }
    }

    @Override
    public Object[] getTitleArgs() {
        // A back button marked with TitleBar.LEFT_MARKER, then two right-side items: an image
        // button and a text item.
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.store__enterprise_account,
                TextView.class, R.string.privilege
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.value_added_service);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        inflater8 = LayoutInflater.from(this);
        // In professional mode the header is a disabled view with no click action; otherwise it is
        // an ad header that opens the professional order submission.
        if (StorePermissionHelper.isProfessionEnabled()) {
            View header = inflateView(R.layout.store_profession_header, getHeaderView(), false);
            header.setEnabled(false);
            addHeaderView(header);
        } else {
            View header = inflateView(R.layout.header_store_ads, getHeaderView(), false);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.StoreIntents.startProfessionalSubmitOrder(BaseStoreListActivity.this, null, true);
                }

            });
            addHeaderView(header);
        }

    }

    /** Declared here so that MissionHeaderCallback, in this package, can add its header. */
    @Override
    protected void addHeaderView(View headerView) {
        super.addHeaderView(headerView);
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // Each loading pass replaces the renderer; in professional mode prices are hidden.
        adapter6 = new ProductListRenderer(this, this);

        if (StorePermissionHelper.isProfessionEnabled()) {
            adapter6.setPriceVisible(false);
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        //内容加载完成后，内容所在的背景颜色统一
        setAllBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        // resetList empties the list, then loadData(true) shows the loading view and starts the
        // two-step load.
        resetList();
        loadData(true);
    }

    /**
     * refresh is true for the first load and for retries, which show the loading view, and false
     * for pull-down, whose result ends with completePullDown. The admin request always runs first,
     * and both its success and error branches continue to fetchStoreData, so products still load
     * when the flag cannot be read, with hasCoupon false in that case.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            showLoadingView();
        }

        if (isFrameShowing()) {
            postLoadingState(false);
        }
        StoreAdminHelper.loadStoreAdmin(new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                BaseStoreListActivity.this.hasCoupon = result;
                fetchStoreData(refresh);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                BaseStoreListActivity.this.hasCoupon = false;
                fetchStoreData(refresh);
            }

        });
        // Outside professional mode the cache refresh starts right after the admin request,
        // without waiting for its callback.
        if(!StorePermissionHelper.isProfessionEnabled()) {
            StoreService3.refreshCache();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start asks for the privilege flag again through dispatchAction; the answer arrives
        // in onTaskResult.
        requestPrivilegeFlag();
    }

    /**
     * Acts only when selectAllAtFailure is true; with false, as on the product-load error path,
     * selectedTag keeps its previous value. With true, initialTag -99 gives the public-use string
     * and 54 gives an empty string. Any other non-default value takes the first name from
     * AppCenterService.getAppNames, or the all label when that list is empty.
     */
    protected void resolveSelectedTag(boolean selectAllAtFailure) {
        if (selectAllAtFailure) {
            if (initialTag == -1000 || initialTag == -99) {
                if (initialTag == -1000) {
                    selectedTag = getAllLabel();
                } else {
                    selectedTag = getString(R.string.public_use);
                }
            } else if (initialTag == 54) {
                selectedTag = "";
            } else {
                List<String> apps = AppCenterService.getAppNames(new int[]{}, false);
                if (CollectionUtils.isNotEmpty(apps)) {
                    selectedTag = apps.get(0);
                } else {
                    selectedTag = getAllLabel();
                }
            }
        }
    }

    /**
     * 刷新tab和商品列表界面
     *
     * @param products        商品列表
     * @param serverTabLabels 所有标签
     */
    protected void refreshProducts(List<Product> products, LinkedHashMap<String, String> serverTabLabels) {
        // Copies into the activity's own list, so later tab filters do not depend on the caller's
        // list.
        this.products.clear();
        this.products.addAll(products);
        buildTabBar(products, serverTabLabels, selectedTag);
    }

    /**
     * Copies only entries whose keys are listed in excludedTags and are present in
     * serverTabLabels, so result keeps its fixed entries plus those.
     */
    private void copyLabels(LinkedHashMap<String, String> result, LinkedHashMap<String, String> serverTabLabels) {
        for (int excludedTag : excludedTags) {
            String key = String.valueOf(excludedTag);
            String label = serverTabLabels.get(key);
            if (label != null) {
                result.put(key, label);
            }
        }
    }

    private void fetchStoreData(final boolean refresh) {
        StoreService3.loadProducts(new LoadCallback<ProductListResult>() {

            @Override
            public void onSuccess(final ProductListResult result) {
                // tabLabels is the key whitelist for filterByTags and the tag-to-label map for
                // assignTabLabels; serverTabLabels reaches it only through copyLabels.
                final LinkedHashMap<String, String> tabLabels = new LinkedHashMap<String, String>();
                final LinkedHashMap<String, String> serverTabLabels = new LinkedHashMap<String, String>();
                // Keys are tag strings; "-1000" and "-99" are the same sentinels
                // resolveSelectedTag checks on initialTag.
                tabLabels.put(String.valueOf(-1000), getString(R.string.all_of));
                tabLabels.put(String.valueOf(-99), getString(R.string.public_use));

                // 获取ListMap<type, names>
                String name = AppCenterService.getAppName((short) 17);
                // Falls back to the work-attendance string when the app center has no name for
                // type 17.
                if (name == null) {
                    name = getString(R.string.app_name_work_attendance);
                }
                serverTabLabels.put(String.valueOf(17), name);
                serverTabLabels.put(String.valueOf(54), "");
                LinkedHashMap<Integer, String> appNames = AppCenterService.getAppNamesByType(excludedTags);
                if (appNames != null) {
                    Iterator<Map.Entry<Integer, String>> ite = appNames.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<Integer, String> next = ite.next();
                        // Type 54 always gets an empty label, whatever name the app center returns
                        // for it.
                        if (next.getKey() == 54) {
                            name = "";
                            serverTabLabels.put(String.valueOf(next.getKey()), name);
                        } else {
                            serverTabLabels.put(String.valueOf(next.getKey()), next.getValue());
                        }
                    }
                }
                copyLabels(tabLabels, serverTabLabels);

                // Runs on the callback's thread before the post, so selectedTag is set by the time
                // buildTabBar reads it on the UI thread.
                resolveSelectedTag(true);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Skips all view work once the activity is finishing or destroyed, because
                        // the callback can arrive after that.
                        if (isActivityDestroyed() || isFinishing())
                            return;
                        if (refresh) {
                            showRefreshView();
                        } else {
                            completePullDown();
                        }
                        // Only a non-null, non-empty result is processed, and a null or empty one
                        // goes to postLoadingState(true). The list can still become empty after
                        // filtering, in which case refreshProducts gets an empty list and no tab
                        // bar is built.
                        if (result != null && result.products.size() > 0) {
                            filterByTags(result.products, tabLabels);
                            removeDisabledProducts(result.products);
                            // showingTag has to be set before refreshProducts, because buildTabBar
                            // and ProductTagFilter both read it.
                            assignTabLabels(result.products, tabLabels);
                            // 排序
                            Collections.sort(result.products, new ProductComparator(StorePermissionHelper.isProfessionEnabled() || hasCoupon));

                            refreshProducts(result.products, tabLabels);
                            // The coupon check runs only after a successful load that returned
                            // products.
                            checkCoupon();
                        } else {
                            postLoadingState(true);
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // With false nothing changes here. The error path then shows the refresh view,
                // ends a pull-down if one was running, and calls setProgressVisible(true), which
                // onRetryClicked reverses before reloading.
                resolveSelectedTag(false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing())
                            return;
                        showRefreshView();
                        if (!refresh) {
                            completePullDown();
                        }
                        setProgressVisible(true);
                    }
                });
            }
        });
    }
    
    /**
     * Removes in place, through the iterator, every product whose tag is not a key of labels,
     * including products with a null tag.
     */
    private void filterByTags(List<Product> products, LinkedHashMap<String, String> labels) {
        if (products == null) {
            return;
        }
        // 去掉标签不在标签列表中的商品
        Set<String> tagSet = labels.keySet();
        ListIterator<Product> iterator = products.listIterator();
        while (iterator.hasNext()) {
            Product next = iterator.next();
            if (!tagSet.contains(next.tag)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes in place each product whose function name appears in
     * StoreModuleMapping.getDefaultKeys().
     */
    private void removeDisabledProducts(List<Product> products) {
        if (products == null) {
            return;
        }
        List<String> disabledFunctions = StoreModuleMapping.getDefaultKeys();
        ListIterator<Product> iterator = products.listIterator();
        while (iterator.hasNext()) {
            Product next = iterator.next();
            if (disabledFunctions.contains(next.getFunctionName())) {
                iterator.remove();
            }
        }
    }

    /**
     * 把tag转换成对应的标签名，用于tab的切换选项
     */
    private void assignTabLabels(List<Product> products, LinkedHashMap<String, String> serverTabLabels) {
        if (products == null || products.isEmpty()) {
            return;
        }
        if (serverTabLabels == null) {
            return;
        }
        for (Product product : products) {
            if (product.tag == null) {
                continue;
            }
            product.showingTag = serverTabLabels.get(product.tag);
        }
    }

    /**
     * Runs only outside professional mode. A null success result counts as false, and an error is
     * only logged, so the button keeps its current state.
     */
    private void checkCoupon() {
        if (!StorePermissionHelper.isProfessionEnabled()) {
            StoreService3.hasCoupon(new LoadCallback<Boolean>() {

                @Override
                public void onSuccess(final Boolean result) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            updateCouponButton(result != null && result);
                        }
                    });
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    logMessage("hasCoupon failed!  " + errCode + "  " + errMsg);
                }

            }, true);
        }
    }

    /**
     * Builds the button once and caches it in couponView. Before each add it is detached from any
     * parent, because Android refuses to add a view that already has one, so repeated calls with
     * true still leave a single button. A false argument removes the button only if it was ever
     * built.
     */
    private void updateCouponButton(boolean show) {
        if (show) {
            if (couponView == null) {
                EntryView view = (EntryView) inflateView(R.layout.view_coupon_button, getContentContainer(), false);
                view.setColor(getResources().getColor(R.color.entry_view_color_for_coupon));
                view.setIcon(R.drawable.v2__store__coupon_btn);
                view.setText(R.string.coupon);

                FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    lp.rightMargin = lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.coupon_button_margin);
                }
                view.setLayoutParams(lp);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppRouter.StoreIntents.startMyCouponList(BaseStoreListActivity.this);
                    }
                });
                couponView = view;
            }

            if (couponView.getParent() != null) {
                ((ViewGroup) couponView.getParent()).removeView(couponView);
            }
            addViewOnContent(couponView);
        } else {
            if(couponView != null) {
                removeViewOnContent(couponView);
            }
        }
    }

    private void requestPrivilegeFlag() {
        // The second argument 0 is passed unchanged to dispatchAction.
        dispatchAction(HANDLER_REQUEST_ENTERPRISE_PRIVILEGE_FLAG, 0);
    }

    /**
     * Task id shared by requestPrivilegeFlag, runTask and onTaskResult.
     */
    private static final int HANDLER_REQUEST_ENTERPRISE_PRIVILEGE_FLAG = 201;

    @Override
    public Object runTask(int taskType, int bizType, Object... args) {
        switch (taskType) {
            case HANDLER_REQUEST_ENTERPRISE_PRIVILEGE_FLAG:
                return AccountService.fetchPrivilegeFlag();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onTaskResult(int taskType, int bizType, Object result) {

        switch (taskType) {
            case HANDLER_REQUEST_ENTERPRISE_PRIVILEGE_FLAG:
                // A non-Boolean result, null included, leaves the red dot as it was.
                if (result instanceof Boolean) {
                    if ((Boolean) result) {
                        titleBar.showRightRedDot(0);
                    } else {
                        titleBar.hideRightRedDot(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        setProgressVisible(false);
        loadData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position counts header rows, so the header count is subtracted, and clicks on
        // headers or past the data do nothing; with 2 headers, position 2 opens item 0.
        int headerCount = getListHeaderCount();
        if (position - headerCount >= 0 && position - headerCount < getCount2()) {
            AppRouter.StoreIntents.startProductDetail(this, getItem2(position - headerCount), null, hasCoupon);
        }
    }

    @Override
    protected void onRightButtonClick() {
        // Opens the account screen and passes hasCoupon along.
        AppRouter.StoreIntents.startAccount(this, hasCoupon);
    }

    @Override
    protected boolean isPullLoadEnabled() {
        // Built-in pull and scroll loading are all off; onPullDownRefresh still maps to
        // loadData(false).
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isScrollLoadEnabled() {
        return false;
    }

    @Override
    protected void onPullDownRefresh() {
        loadData(false);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return adapter6.getItemView(position, convertView, parent, inflater);
    }

    /**
     * With null or fewer than 10 products the data is shown directly and no tab bar is built; 10
     * or more build one. Tabs are the distinct showingTag values plus the all label, ordered by
     * IndexedItem.sortByIndex. The preselected tab is the one named selectTabWhenAllAbsence, else
     * the all tab, else index 0.
     */
    private void buildTabBar(List<Product> products, LinkedHashMap<String, String> serverTabLabels, String selectTabWhenAllAbsence) {
        // 当数目小于10个时，不显示tab筛选
        if (products == null || products.size() < 10) {
            setData(products);
            return;
        }
        /* 1. 构建 */
        tabBar = (FadeAwayScrollableTabBar) inflater8.inflate(R.layout.view_fade_away_scrollable_tab_bar, getContentLayout(), false);
        tabBar.setSmartMove(true);
        tabBar.setOnSelectChangedListener(this);
        tabBar.setAtLeastSelectOne(true);
        /* 2. 抽取所有标签 */
        Set<String> tempTabLabels = new HashSet<String>();
        for (Product product : products) {
            tempTabLabels.add(product.showingTag);
        }
        String allLabel = getString(R.string.all_of);
        tempTabLabels.add(allLabel);
        /* 3. 显示tab */
        tabItems = IndexedItem.buildIndexedList(this, tempTabLabels, serverTabLabels);
        IndexedItem.sortByIndex(tabItems);
        int selectPos = -1;
        if (selectTabWhenAllAbsence != null) {
            selectPos = CollectionUtils2.indexOf(tabItems, new TabNameFilter(selectTabWhenAllAbsence));
        }
        if (selectPos < 0) {
            selectPos = CollectionUtils2.indexOf(tabItems, new TabNameFilter(allLabel));
        }
        int start = selectPos >= 0 ? selectPos : 0;
        for (IndexedItem item : tabItems) {
            tabBar.addTab(item.value);
        }
        tabBar.setSelectedIndex(start);
        addViewOnFrame(tabBar, null);
    }

    /**
     * Lazily caches the all-of string; tab selection and resolveSelectedTag compare against this
     * value.
     */
    private String getAllLabel() {
        if (allLabel == null) {
            allLabel = getString(R.string.all_of);
        }
        return allLabel;
    }

    /**
     * The all tab shows the full list; any other tab shows the products whose showingTag equals
     * the tab text, through the shared productFilter whose tag is replaced on each selection.
     */
    private void onTabSelected(IndexedItem selectedItem) {
        if (selectedItem == null || selectedItem.value == null) {
            return;
        }
        if (selectedItem.value.equals(getAllLabel())) {
            setData(products);
        } else {
            productFilter.setTag(selectedItem.value);
            setData(CollectionUtils2.filter(products, productFilter));
        }
    }

    /**
     * One instance reused by every tab change; its tag is overwritten before each filter.
     */
    private ProductTagFilter productFilter = new ProductTagFilter();

    /**
     * 按标签过滤商品
     *
     */
    private class ProductTagFilter implements FilterUtils.Filter2<Product> {

        private String tag;

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean matches(Product src) {
            // A null product or an unset tag matches nothing.
            if (src == null || tag == null) {
                return false;
            }
            boolean matches = tag.equals(src.showingTag);
            return matches;
        }
    }

    private class TabNameFilter implements FilterUtils.Filter2<IndexedItem> {

        private String name;

        public TabNameFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean matches(IndexedItem src) {
            // Matches tab items by exact text; a null name matches no item.
            if (src == null || name == null) {
                return false;
            }

            return name.equals(src.value);
        }
    }

    /**
     * 商品排序算法
     *
     */
    public static class ProductComparator implements Comparator {
        /**
         * 是否按sortId做最后限定条件
         */
        private boolean sortBySortId;

        /**
         * fetchStoreData passes true in professional mode or when hasCoupon is set.
         */
        public ProductComparator(boolean sortBySortId) {
            this.sortBySortId = sortBySortId;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts both arguments to Product, so it applies only to product
            // lists.
            return compareProducts((Product) lhs, (Product) rhs);
        }

        /**
         * Null products sort last. With sortBySortId true, type 2 comes first and ties are ordered
         * by ascending sortId; otherwise type 3 comes first and ties are ordered by ascending
         * uSortId. With false, A (type 3, uSortId 9) precedes B (type 1, uSortId 1) because the
         * type rule is checked first, and two type 1 products with uSortId 4 and 7 come in the
         * order 4, then 7.
         */
        public int compareProducts(Product left, Product right) {
            int result = 0;
            if (left == null && right == null) {
                result = 0;
            } else if (left == null) {
                result = 1;
            } else if (right == null) {
                result = -1;
            } else if (sortBySortId) {
                if (left.type == 2 && right.type != 2) {
                    result = -1;
                } else if (left.type != 2 && right.type == 2) {
                    result = 1;
                } else if (left.sortId < right.sortId) {
                    result = -1;
                } else if (left.sortId > right.sortId) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else {
                if (left.type == 3 && right.type != 3) {
                    result = -1;
                } else if (left.type != 3 && right.type == 3) {
                    result = 1;
                } else if (left.uSortId < right.uSortId) {
                    result = -1;
                } else if (left.uSortId > right.uSortId) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            return result;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSelectChanged(int index, boolean isChecked) {
        // Unchecked events are ignored; the bounds check skips indexes beyond tabItems.
        if (isChecked) {
            if (index < tabItems.size()) {
                onTabSelected(tabItems.get(index));
            }
        }
    }
}
