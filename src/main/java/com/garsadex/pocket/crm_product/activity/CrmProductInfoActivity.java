/*
 * Displays one CRM product: a list header with its name, price, shelf state, catalog and optional
 * number, above a list of monthly sales rows fetched 15 at a time. Creation registers with
 * EventBus, reads the product id, then starts loadProductStatus and loadProductDetail.
 * loadProductDetail binds a cached detail first, then loadSummary fetches a fresh one, and one of
 * the two starts loadSalesPage. Sales results flow through handleSalesPage into the shared
 * salesItems list and cursor that SalesAdapter and pull-up paging read. The firstLoad flag, shared
 * by every loader, decides whether a sales request counts as the initial load or a refresh;
 * EventBus events reload the screen or mark the product deleted until onDestroy unregisters.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.event.CrmProductEvent;
import com.garsadex.pocket.crm_product.helper.ProductFilter;
import com.garsadex.pocket.crm_product.helper.ProductStateHelper;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.crm_product.vo.CrmPdYearMonth;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.crm_product.vo.ProductMonthSalesVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmProductInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;

    private TitleBar titleBar;
    private PullListView listView;
    private TextView tryLoadView;
    private TextView tryLoadView2;
    private SalesAdapter adapter;
    private View headerView;
    private TextView headerName;
    private TextView headerMoney;
    private TextView headerState;
    private TextView headerId;
    private TextView headerCatalog;
    private LinearLayout topLayout;

    private StringListPopup popupMenu;
    /**
     * Latest detail passed to bindHeader, later handed to the detail and edit screens; it stays
     * null until a detail has been bound.
     */
    private CrmProductDetailVo productDetail;
    /**
     * Stays -1 when the intent carries no product id; every fetch, the delete call and navigation
     * use this value.
     */
    private long productId = -1;

    /**
     * Backing list read directly by SalesAdapter; handleSalesPage replaces it for actions 0 and 1
     * and appends to it for action 2.
     */
    private List<ProductMonthSalesVo> salesItems = new ArrayList<ProductMonthSalesVo>();
    /**
     * Year-month of the last sales row received, used as the paging key for pull-up; initial loads
     * and refreshes pass null instead.
     */
    private CrmPdYearMonth cursor = null;
    /**
     * True until a sales page completes or the user pulls. It chooses action 0 or 1 once the
     * cached detail arrives and whether a loading message is shown before a sales request; both
     * retry views set it back to true.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_product_info);
        initScreen();
    }

    /**
     * Only delegates to the base class; it adds no behaviour.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(receiver);
    }

    private void initScreen() {
        // Paired with the unregister call in onDestroy; while registered, CrmProductEvent posts
        // reach onEventMainThread.
        EventBus.getDefault().register(CrmProductInfoActivity.this);
        context = this;
        inflater = LayoutInflater.from(this);

        // Must run before initViews, because initViews starts loads that read productId.
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        productId = intent.getLongExtra("crm_product_id", -1);
    }

    private void initViews() {
        // The right title item opens the popup menu; it stays hidden until loadProductStatus
        // reports the privilege.
        titleBar = TitleBar.create(this, this, this, this, R.string.crm_product_info, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.menu_shrink);
        titleBar.hideRightItem(0);
        initMenu(R.array.crm_product_info_menu);

        listView = (PullListView) findViewById(R.id.pull);
        CusListView cusListView = (CusListView) listView.getRefreshableView();
        // Pull-down reloads the status and detail; pull-up requests the next page. Scroll loading
        // is off, so paging happens only on an explicit pull.
        listView.setPullRefreshEnabled(true);
        listView.setPullLoadEnabled(true);
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing firstLoad makes the detail callback request sales with action 1, which
                // is a refresh with no loading message.
                firstLoad = false;
                loadProductStatus();
                loadProductDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                firstLoad = false;
                // Passes the cursor, the year-month of the last row shown, so the service returns
                // the rows that follow it.
                loadSalesPage(2, cursor);
            }
        });

        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView2 = (TextView) findViewById(R.id.try_load2);
        tryLoadView2.setOnClickListener(this);
        tryLoadView.setOnClickListener(this);

        // Inflated without a parent and added as the list header; it stays hidden until bindHeader
        // finds a product line.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_product_info_header, null);
        cusListView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        headerName = (TextView) headerView.findViewById(R.id.tv_product_header_name);
        headerMoney = (TextView) headerView.findViewById(R.id.tv_product_header_money);
        headerState = (TextView) headerView.findViewById(R.id.tv_product_header_state);
        headerId = (TextView) headerView.findViewById(R.id.tv_product_header_id);
        headerCatalog = (TextView) headerView.findViewById(R.id.tv_product_header_catalog);

        // Hidden until bindHeader runs; a click opens the full detail screen with productDetail.
        topLayout = (LinearLayout) findViewById(R.id.layout_crm_product_info_top);
        topLayout.setOnClickListener(this);
        topLayout.setVisibility(View.GONE);

        adapter = new SalesAdapter();
        cusListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The two loads are independent tasks, and either may finish first.
        loadProductStatus();
        loadProductDetail();
    }

    /**
     * Checks the menu privilege off the UI thread and shows or hides the menu button with the
     * result.
     */
    private void loadProductStatus() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Starts at false, so a check that throws leaves the menu hidden.
                Boolean isPrivate = false;
                try {
                    isPrivate = PrivilegeChecker.hasPrivilege();
                } catch (Exception e) {
                    AppLogger.error("exception", e);
                }
                return isPrivate;
            }

            @Override
            protected void onPostExecute(Object o) {
                Boolean isPrivate = (Boolean) o;
                // The task can finish after the screen has closed, so the views are touched only
                // while it is still alive.
                if (!isFinishing() && !isActivityDestroyed()) {
                    if (isPrivate) {
                        titleBar.showRightItem(0);
                    } else {
                        titleBar.hideRightItem(0);
                    }
                }
            }
        }.execute(new Object[]{});
    }

    /**
     * Cache-first load. It reads the locally stored detail and, if one exists, binds the header
     * and requests sales right away. In both cases it then calls loadSummary with that cached
     * value, or null, to fetch a fresh copy.
     */
    private void loadProductDetail() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                CrmProductDetailVo detail = (CrmProductDetailVo) o;
                onLoaded(detail);
            }

            protected CrmProductDetailVo loadInBackground(Object... params) {
                return CrmProductLineCache.getLocalDetail(productId);
            }

            protected void onLoaded(CrmProductDetailVo result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                if (result != null) {
                    bindHeader(result);
                    // When firstLoad is still true this is the initial load (action 0). Otherwise
                    // it is a refresh (action 1), as after a pull-down or an event.
                    if (!firstLoad) {
                        loadSalesPage(1, null);
                    } else {
                        loadSalesPage(0, null);
                    }
                    loadSummary(result);
                } else {
                    // With no cached copy, a loading message is shown and nothing is listed yet;
                    // handleDetailResult requests the first sales page once the network detail
                    // arrives.
                    showMessage("");
                    loadSummary(null);
                }
            }
        }.execute(new Object[]{});
    }

    /**
     * Fetches the detail for productId over the service, also handing it the cached copy (possibly
     * null), and routes the result to handleDetailResult.
     */
    private void loadSummary(final CrmProductDetailVo detail) {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                Callback.CallbackInfo<CrmProductDetailVo> info = (Callback.CallbackInfo<CrmProductDetailVo>) o;
                onLoaded(info);
            }

            protected Callback.CallbackInfo<CrmProductDetailVo> loadInBackground(Object... params) {
                return CrmProductLineCache.fetchDetail(productId, detail);
            }

            protected void onLoaded(Callback.CallbackInfo<CrmProductDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                handleDetailResult(result, detail);
            }
        }.execute(new Object[]{});
    }


    /**
     * A non-null cachDetail means a sales page has already been requested. On success the fresh
     * detail is bound, and the first sales page is requested here if there was no cache. On error
     * without a cache the pull indicators end and a deleted or empty view is shown; with a cache,
     * the cached header stays and its number is shown. A null info changes nothing.
     */
    private void handleDetailResult(Callback.CallbackInfo<CrmProductDetailVo> info, CrmProductDetailVo cachDetail) {
        if (info != null) {
            if (!info.error) {
                CrmProductDetailVo detailVo = info.data;
                if (detailVo != null) {
                    bindHeader(detailVo);
                    //获取产品编号
                    showProductId(detailVo);
                }

                if (cachDetail == null) {
                    // firstLoad is cleared before the request, so its onPreExecute adds no second
                    // loading message on top of the one shown when the cache was empty.
                    firstLoad = false;
                    loadSalesPage(0, null);
                }
            } else {
                if (cachDetail == null) {
                    listView.onPullUpRefreshComplete();
                    listView.onPullDownRefreshComplete();
                    onRefresh();

                    // A DELETED error code shows the deleted notice; any other error shows the
                    // empty state with the retry view.
                    if (info.errorCode == ErrorCodes.DELETED) {
                        showDeleted();
                    } else {
                        showEmptyState(true);
                    }
                } else {
                    showProductId(cachDetail);
                }
            }
        }
    }

    /**
     * Picks one property from result.props with ProductFilter. A non-empty value goes to
     * loadCusNo, which decides whether to show it; otherwise the id line is hidden. result must
     * not be null, since its props are read directly.
     */
    private void showProductId(CrmProductDetailVo result) {
        String cusNo;
        CrmProduct2 productVo = ProductFilter.pick(result.props);
        if (productVo != null) {
            cusNo = productVo.getValue();
            if (!TextUtils.isEmpty(cusNo)) {
                loadCusNo(cusNo);
            } else {
                headerId.setVisibility(View.GONE);
            }
        } else {
            headerId.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the list as non-empty and stores the detail. The header texts are written only when
     * the detail has a line; without one, the header keeps its earlier visibility and text.
     */
    private void bindHeader(CrmProductDetailVo detailVo) {
        showEmptyState(false);
        productDetail = detailVo;
        if (detailVo.line != null) {
            headerView.setVisibility(View.VISIBLE);
            CrmProductLineVo line = detailVo.line;

            topLayout.setVisibility(View.VISIBLE);
            String headerNameStr = "";
            String headerCatalogStr = "";
            String headerMoneyStr = "";
            String headerStateStr = "";
            String productUnit = "";
            // Stays 0 when the line has no product, so the price label then shows the formatted
            // zero.
            long prize = 0;
            if (line.product != null) {
                CrmProduct prod = line.product;
                headerNameStr = TextUtils.isEmpty(prod.pdName) ? "" : prod.pdName;
                headerStateStr = getString(R.string.crm_product_state) + " : " + ProductStateHelper.shelfStateLabel(this, prod.status);
                prize = prod.price;
            }
            if (line.unit != null) {
                CrmProductUnit unit = line.unit;
                productUnit = TextUtils.isEmpty(unit.name) ? "" : unit.name;
            }
            if (line.productClass != null) {
                CrmProductClass catalog = line.productClass;
                // A missing class or an empty class name falls back to the no_title string after
                // the catalog label.
                headerCatalogStr = !TextUtils.isEmpty(catalog.name) ? getString(R.string.crm_product_catalog) + " : " + catalog.name : getString(R.string.crm_product_catalog) + " : " + getString(R.string.no_title);
            } else {
                headerCatalogStr = getString(R.string.crm_product_catalog) + " : " + getString(R.string.no_title);
            }
            // Builds the label, the formatted price, "元/" and the unit name. With no unit,
            // productUnit stays empty and the text ends in "元/".
            headerMoneyStr = getString(R.string.crm_product_prize) + " : " + ProductStateHelper.formatPrice(prize) + "元/" + productUnit;
            headerName.setText(headerNameStr);
            headerMoney.setText(headerMoneyStr);
            headerState.setText(headerStateStr);
            headerCatalog.setText(headerCatalogStr);
        }
    }

    // action: 0 首次加载, 1 下拉刷新, 2 上拉加载更多
    private void loadSalesPage(final int action, final CrmPdYearMonth yearMonth) {
        // The action is captured with yearMonth so that handleSalesPage knows whether to replace
        // or append rows.
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                Callback.CallbackInfo<ProductMonthSalesVo> info = (Callback.CallbackInfo<ProductMonthSalesVo>) o;
                onLoaded(info);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the initial load shows the loading message; refreshes and pull-ups rely on
                // the pull indicator.
                if (firstLoad) {
                    showMessage("");
                }
            }

            protected Callback.CallbackInfo<ProductMonthSalesVo> loadInBackground(Object... params) {
                // Requests up to 15 rows for the product starting from yearMonth; handleSalesPage
                // checks for a short page against the same 15.
                return CrmProductLineCache.fetchMonthSales(productId, 15, yearMonth);
            }

            protected void onLoaded(Callback.CallbackInfo<ProductMonthSalesVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                handleSalesPage(action, result);
            }
        }.execute(new Object[]{});
    }

    /**
     * Resolves the product-number property from local data first and then from the network
     * (loadCusNoBackup). showCusNo runs for each result, so the network answer has the final say
     * on the id line.
     */
    private void loadCusNo(final String id) {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                Callback.CallbackInfo<CrmProduct2> info = (Callback.CallbackInfo<CrmProduct2>) o;
                onLoaded(info);
            }

            protected Callback.CallbackInfo<CrmProduct2> loadInBackground(Object... params) {
                return CrmProductSyncService.getPropLocal();
            }

            protected void onLoaded(Callback.CallbackInfo<CrmProduct2> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                showCusNo(result, id);
                // Started only after the local result is shown, so the header reflects local data
                // at once and is then corrected by the network result.
                loadCusNoBackup(id);
            }
        }.execute(new Object[]{});
    }

    private void loadCusNoBackup(final String id) {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                Callback.CallbackInfo<CrmProduct2> info = (Callback.CallbackInfo<CrmProduct2>) o;
                onLoaded(info);
            }

            protected Callback.CallbackInfo<CrmProduct2> loadInBackground(Object... params) {
                return CrmProductSyncService.getPropNet();
            }

            protected void onLoaded(Callback.CallbackInfo<CrmProduct2> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                showCusNo(result, id);
            }
        }.execute(new Object[]{});
    }

    /**
     * Shows the number only when the picked property exists, is enabled and id is non-empty;
     * otherwise the line is hidden. A null or failed result leaves the line as it was.
     */
    private void showCusNo(Callback.CallbackInfo<CrmProduct2> info, String id) {
        if (info != null && !info.error) {
            CrmProduct2 productVo = ProductFilter.pick(info.dataList);
            if (productVo != null) {
                boolean isDelete = !productVo.enabled;
                if (!TextUtils.isEmpty(id) && !isDelete) {
                    headerId.setVisibility(View.VISIBLE);
                    String IdStr = getString(R.string.cusno) + ": " + id;
                    headerId.setText(IdStr);
                } else {
                    headerId.setVisibility(View.GONE);
                }
            } else {
                headerId.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both pull indicators are ended and firstLoad is cleared before the result is checked, so a
     * failed page still counts as the first load having happened.
     */
    private void handleSalesPage(int action, Callback.CallbackInfo<ProductMonthSalesVo> info) {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        firstLoad = false;
        onRefresh();
        if (info != null) {
            if (!info.error) {
                List<ProductMonthSalesVo> salesVos = info.dataList;
                if (CollectionUtils.isNotEmpty(salesVos)) {
                    // The cursor moves to the last returned row's year-month for every action, so
                    // the next pull-up continues from it.
                    cursor = salesVos.get(salesVos.size() - 1).yearMonth;
                    // An initial load or refresh replaces the list and re-enables pull-up, since
                    // an earlier short page may have turned it off.
                    if (action == 0 || action == 1) {
                        listView.setHasMoreData(true);
                        listView.setPullLoadEnabled(true);
                        salesItems.clear();
                        salesItems.addAll(salesVos);
                    } else if (action == 2) {
                        // A short page marks the end: 15 rows keep pull-up enabled, while 9 rows
                        // disable it. A page with no rows changes neither the list, the cursor nor
                        // the pull-up state.
                        if (salesVos.size() < 15) {
                            listView.setHasMoreData(false);
                            listView.setPullLoadEnabled(false);
                        }
                        salesItems.addAll(salesVos);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Any successful response hides the inline retry view, even when it held no rows.
                tryLoadView2.setVisibility(View.GONE);
            } else {
                if (info.errorCode == ErrorCodes.DELETED) {
                    showDeleted();
                } else {
                    // Only the initial load shows the inline retry. Its top margin equals the
                    // header's measured height, so the view sits below the header instead of
                    // covering it.
                    if (action == 0) {
                        int size = measureSize(headerView, true);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                        lp.setMargins(0, size, 0, 0);
                        tryLoadView2.setLayoutParams(lp);
                        tryLoadView2.setVisibility(View.VISIBLE);
                    }
                    showCenterToast(new ErrorMessages().resolveErrorString(this, info.errorCode));
                }
            }
        } else {
            // A missing result gives the generic failure toast.
            showCenterToast(getString(R.string.action_fail));
        }
    }

    /**
     * Hides the list and shows the retry view disabled, with the deleted text, so it cannot start
     * a reload; the menu is hidden too, so no edit or delete is offered.
     */
    private void showDeleted() {
        listView.setVisibility(View.GONE);
        tryLoadView.setEnabled(false);
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setText(getString(R.string.crm_product_has_delete));
        titleBar.hideRightItem(0);
    }

    /**
     * Builds the popup from the given string array; item picks go to menuItemListener.
     */
    private void initMenu(int menuStrArrId) {
        popupMenu = new StringListPopup(this, menuStrArrId);
        popupMenu.setItemSelectListener(menuItemListener);
    }

    @Override
    public void onClick(View v) {
        // The title items report their clicks here because TitleBar.create was given this activity
        // as its listener.
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                break;
            }
            case R.id.view_title_right: {
                popupMenu.showDropDownAt(v);
                break;
            }
            case R.id.try_load: {
                tryLoadView.setVisibility(View.GONE);
                // Resetting firstLoad makes the retried load act as an initial one, with the
                // loading message and, on failure, the inline retry.
                firstLoad = true;
                loadProductStatus();
                loadProductDetail();
                break;
            }
            case R.id.try_load2: {
                tryLoadView2.setVisibility(View.GONE);
                firstLoad = true;
                loadProductStatus();
                loadProductDetail();
                break;
            }
            case R.id.layout_crm_product_info_top: {
                // productDetail may still be null if no detail has been bound yet.
                CrmProductNavigator.openDetail(CrmProductInfoActivity.this, productDetail, productId);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Reads salesItems directly, so every change to that list must be followed by
     * notifyDataSetChanged, as handleSalesPage does.
     */
    class SalesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return salesItems.size();
        }

        @Override
        public Object getItem(int position) {
            return salesItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable identifier here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the recycled row and its cached ViewHolder; only a new row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_product_info_sales_number, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Even positions get the plain selector and odd ones the gray one, giving striped
            // rows.
            if (position % 2 == 0) {
                holder.rootLayout.setBackgroundResource(R.drawable.list_selector);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.list_selector_gray);
            }
            ProductMonthSalesVo vo = salesItems.get(position);
            final CrmPdYearMonth yearMonth = vo.yearMonth;
            final double newSales = vo.newSales;
            // A row with empty set is drawn as the total row: total label, total layout shown, and
            // both texts in the highlight color.
            boolean isTotalItem = vo.empty;
            holder.valueView.setText(NumberUtils.formatPrice(newSales));
            // The connector line above the first row and below the last row is hidden, so the line
            // runs only between rows.
            if (position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if (position == salesItems.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            if (isTotalItem) {
                holder.titleView.setText(getString(R.string.crm_product_total_sale));
                holder.overItemLayout.setVisibility(View.GONE);
                holder.overTotalLayout.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.color_ff6633));
                holder.valueView.setTextColor(getResources().getColor(R.color.color_ff6633));
            } else {
                holder.titleView.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
                holder.valueView.setTextColor(getResources().getColor(R.color.C999999));
                holder.overItemLayout.setVisibility(View.VISIBLE);
                holder.overTotalLayout.setVisibility(View.GONE);
                String titleStr = "";
                if (yearMonth != null) {
                    int year = yearMonth.year;
                    int month = yearMonth.month;
                    // The current month gets its own label. Another month of the current year
                    // shows the month number then the month-sales string, e.g. month 4 gives "4"
                    // followed by it. Other years put the year and the year string first.
                    if (TimeUtils.isCurrentMonth(month) && TimeUtils.isCurrentYear(year)) {
                        titleStr = getString(R.string.crm_product_current_month_sale);
                    } else if (TimeUtils.isCurrentYear(year)) {
                        titleStr = month + getString(R.string.crm_product_month_sale);
                    } else {
                        titleStr = year + getString(R.string.year) + month + getString(R.string.crm_product_month_sale);
                    }
                    holder.titleView.setText(titleStr);
                }
            }

            // Rows with no positive sales get a dimmed arrow, and their click handler below does
            // nothing.
            if (newSales > 0) {
                holder.arrowView.setAlpha(1f);
            } else {
                holder.arrowView.setAlpha(0.4f);
            }

            final ViewHolder finalHolder = holder;
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the next screen's title from the texts shown, wrapped in the bracket
                    // strings. When the title contains the year string, the first five characters
                    // are dropped, which assumes the year prefix takes exactly five.
                    if (newSales > 0) {
                        String titleStr = finalHolder.titleView.getText().toString();
                        String valueStr = finalHolder.valueView.getText().toString();
                        String showTitle = titleStr + getString(R.string.brackets_left) + valueStr + getString(R.string.brackets_right);
                        if (showTitle.contains(getString(R.string.year))) {
                            showTitle = showTitle.substring(5);
                        }
                        CrmProductNavigator.openSales(CrmProductInfoActivity.this, showTitle, productId, yearMonth);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so that a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            private TextView titleView;
            private TextView valueView;
            private RelativeLayout rootLayout;
            private View topLine;
            private View bottomLine;
            private LinearLayout overTotalLayout;
            private LinearLayout overItemLayout;
            private ImageView arrowView;

            public ViewHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_title);
                valueView = (TextView) convertView.findViewById(R.id.tv_value);
                rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
                topLine = convertView.findViewById(R.id.line_top);
                bottomLine = convertView.findViewById(R.id.line_bottom);
                overTotalLayout = (LinearLayout) convertView.findViewById(R.id.layout_over_total);
                overItemLayout = (LinearLayout) convertView.findViewById(R.id.view_over_item);
                arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
            }
        }
    }


    /**
     * Position 0 opens the edit screen and position 1 asks to delete; other positions are ignored.
     */
    private StringListPopup.ItemSelectListener menuItemListener = new StringListPopup.ItemSelectListener() {
        @Override
        public void onItemSelected(int which, String item) {
            switch (which) {
                case 0: {
                    /**编辑*/
                    popupMenu.dismiss();
                    CrmProductNavigator.openEdit(CrmProductInfoActivity.this, productDetail, productId);
                    break;
                }
                case 1: {
                    /**删除*/
                    popupMenu.dismiss();
                    confirmDelete();
                    break;
                }
            }
        }
    };

    /**
     * Deletion runs only from the dialog's confirm click.
     */
    private void confirmDelete() {
        ConfirmDialog.show(this, R.string.crm_product_id_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProduct();
            }
        });
    }

    /**
     * Shows a progress message and asks the cache to delete the product. The callback hops to the
     * UI thread before touching views. Success closes the screen, an error shows the resolved
     * message, and a null result does nothing beyond onRefresh.
     */
    private void deleteProduct() {
        showProgressMessage(getString(R.string.deleting_1));
        CrmProductLineCache.delete(productId, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        onRefresh();
                        if (info != null) {
                            if (!info.error) {
                                finish();
                            } else {
                                showCenterToast(new ErrorMessages().resolveErrorString(context, info.errorCode));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * true hides the menu and list and shows the retry view; false does the reverse, except that
     * it leaves the menu button alone.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            titleBar.hideRightItem(0);
            listView.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            tryLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * Actions 2 and 4 reload the detail, which in turn reloads sales; action 3 shows the deleted
     * notice; other actions are ignored. With EventBus's default thread mode the method runs on
     * the posting thread, so the deleted view is posted to the UI thread.
     */
    @Subscribe
    public void onEventMainThread(CrmProductEvent event) {
        if (event != null) {
            if (event.action == 2 || event.action == 4) {
                loadProductDetail();
            } else if (event.action == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeleted();
                    }
                });
            }
        } else {
            showCenterToast(getString(R.string.action_fail));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus that initScreen registered with, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(CrmProductInfoActivity.this);
    }

    /**
     * Measures the view with no size limit and returns its height, or its width when measureHeight
     * is false; a null view gives 0. It supplies the header height for the retry view's top
     * margin.
     */
    public int measureSize(View view, boolean measureHeight) {
        if (view != null) {
            if (measureHeight) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
                return view.getMeasuredHeight();
            } else {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                return view.getMeasuredWidth();
            }
        }
        return 0;
    }
}
