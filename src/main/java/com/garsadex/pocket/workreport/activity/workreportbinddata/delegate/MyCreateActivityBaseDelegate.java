/*
 * Drives a "created by me" list for the report's bound data: the items of one type that the
 * current user created in the report's time range. It picks a loader by itemType, with custom
 * loaders for customers, sales opportunities and orders, and MyCreateLoader for the local visit,
 * follow-up and payment tables. It merges each result into the shared items list behind the
 * adapter. Paging is cursor-based: the next request carries the id of the last item, and a full
 * page enables pull-to-load. The host activity forwards lifecycle, loader and list events to these
 * methods.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata.delegate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.loader.NewlyCrmOrdertLoader;
import com.garsadex.pocket.subscribe.loader.NewlyCustomerLoader;
import com.garsadex.pocket.subscribe.loader.NewlySalesOppLoader;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.activity.workreportbinddata.InitIntentData;
import com.garsadex.pocket.workreport.activity.workreportbinddata.MyCreateListActivity;
import com.garsadex.pocket.workreport.activity.workreportbinddata.adapter.BindDataAdapter;
import com.garsadex.procuratorate.R;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * "我创建的"列表(工作汇报的绑定数据): 汇报期间(InitIntentData 的起止时间)本人新建的一类数据.
 * itemType: 1 客户, 2 有效拜访, 3 客户拜访, 4 销售机会, 5 销售行动(商机跟进), 6 订单, 7 回款.
 * 客户、销售机会、订单分页加载, 其余一次取完.
 */
public class MyCreateActivityBaseDelegate {

    /**
     * Page size sent with every request; a result of this size or more is taken to mean more may
     * follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * A single loader slot; refresh and load-more restart it with new arguments.
     */
    private static final int LOADER_ID = 0;

    protected final MyCreateListActivity activity;
    protected final InitIntentData data;
    protected final List<Object> items = new ArrayList<Object>();
    protected final BindDataAdapter adapter;

    /**
     * The adapter is bound to the items list, which is changed in place and never replaced.
     */
    protected MyCreateActivityBaseDelegate(MyCreateListActivity activity, InitIntentData data) {
        this.activity = activity;
        this.data = data;
        this.adapter = new BindDataAdapter(activity, data.itemType, items);
    }

    /** 参数为空时没有委托 */
    public static MyCreateActivityBaseDelegate create(MyCreateListActivity activity, InitIntentData data) {
        return data == null ? null : new MyCreateActivityBaseDelegate(activity, data);
    }

    public void initTitleBar(TitleBar titleBar) {
        if (titleBar != null) {
            titleBar.setCenterTextValue(activity.getString(titleOf(data.itemType)));
        }
    }

    /**
     * Types 2 and 3 share one title, and any type outside 2 to 7 gets the customer title.
     */
    private static int titleOf(int itemType) {
        switch (itemType) {
            case 2:
            case 3:
                return R.string.workreport_binddata_itemcustmvis;
            case 4:
                return R.string.workreport_binddata_itemsaleopp;
            case 5:
                return R.string.workreport_binddata_itemsosaleoppfollow;
            case 6:
                return R.string.workreport_binddata_itemorder;
            case 7:
                return R.string.workreport_binddata_itembp;
            default:
                return R.string.workreport_binddata_itemcustomer;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The first request starts from the beginning (startId 0) without the pull-refresh flag.
        activity.getSupportLoaderManager().initLoader(LOADER_ID, createBundle(0, false), activity);
    }

    public void setImageWorkers(ImageWorker imageLoader, ImageWorker thumbLoader) {
        adapter.setImageWorkers(imageLoader, thumbLoader);
    }

    /** 从详情返回时数据可能已改, 刷新显示 */
    public void onResume() {
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
        // Ends any pull-refresh gesture still showing when the screen pauses.
        activity.getListController().completePullRefresh();
    }

    public void onDestroy() {
        activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        // A header is added only when a note exists; onItemClick accounts for it by subtracting
        // header rows.
        if (data.note == null || data.note.length() == 0) {
            return null;
        }
        TextView header = new TextView(activity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setText(data.note);
        return header;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions include header views, so they are shifted to index into items.
        int index = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0);
        if (index < 0 || index >= items.size()) {
            return;
        }
        Object item = items.get(index);
        // Only customers, sales opportunities and visit or follow-up lines open a detail screen;
        // other item types do nothing on tap.
        if (item instanceof CustomerLineVo) {
            AppRouter.CustomerIntents.startCustomerInfo(activity, ((CustomerLineVo) item).id, false);
        } else if (item instanceof SalesOpp) {
            AppRouter.SalesOppIntents.startSalesOppDetail(activity, ((SalesOpp) item).serverId, 0, false);
        } else if (item instanceof ComRecordLineVo) {
            ComRecordLineVo line = (ComRecordLineVo) item;
            AppRouter.LegworkIntents.startLegWrkDetail(activity, line.serverId, line.creatorId);
        }
    }

    /**
     * The loader kind must match what lastServerId() and onItemClick expect: types 4 and 6 and any
     * unlisted type use the paged loaders, and 2, 3, 5 and 7 read the local database.
     */
    public Loader onCreateLoader(int id, Bundle args) {
        LoaderRequest request = args == null ? null : (LoaderRequest) args.getParcelable("params");
        switch (data.itemType) {
            case 4:
                return new NewlySalesOppLoader(activity, request);
            case 6:
                return new NewlyCrmOrdertLoader<Object>(activity, request);
            case 2:
            case 3:
            case 5:
            case 7:
                return new MyCreateLoader(activity, request, data);
            default:
                return new NewlyCustomerLoader<Object>(activity, request);
        }
    }

    public void onLoadResult(Loader loader, LoaderResult result) {
        activity.getListController().completePullRefresh();
        if (result == null) {
            return;
        }
        BaseLoader baseLoader = (BaseLoader) loader;
        // A request with startId 0 is a first page, whether it came from the first load, a refresh
        // or reloadData().
        boolean firstPage = baseLoader.request == null || baseLoader.request.startId == 0;
        if (result.error) {
            activity.handleLoadResult(loader, result);
            return;
        }
        // A non-list result is treated as an empty page.
        List<?> got = result.results instanceof List ? (List<?>) result.results : new ArrayList<Object>();
        // A first page replaces the list, while later pages are appended to it.
        if (firstPage) {
            items.clear();
        }
        items.addAll(got);
        // Pull-to-load stays enabled only for paged types that returned a full page; for example,
        // 20 items keeps it on and 7 items turns it off.
        activity.getListController().setPullLoadEnabled(pageable() && got.size() >= PAGE_SIZE);
        adapter.notifyDataSetChanged();
        activity.updateEmptyState(loader, items, null);
    }

    public void onRefreshData() {
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, createBundle(0, true), activity);
    }

    public void onLoadMoreData() {
        // Unpaged types and an empty list have no cursor to continue from.
        if (!pageable() || items.isEmpty()) {
            return;
        }
        // The next page starts after the last loaded item's server id.
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, createBundle(lastServerId(), false), activity);
    }

    public void reloadData() {
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, createBundle(0, false), activity);
    }

    /**
     * True for customers (1), sales opportunities (4), orders (6) and any type outside 1 to 7,
     * which all use the customer loader.
     */
    private boolean pageable() {
        return data.itemType == 1 || data.itemType == 4 || data.itemType == 6 || data.itemType < 1 || data.itemType > 7;
    }

    private long lastServerId() {
        // Returns 0 for an order line without an order or for any other item class, which requests
        // from the start again.
        Object last = items.get(items.size() - 1);
        if (last instanceof CustomerLineVo) {
            return ((CustomerLineVo) last).id;
        } else if (last instanceof SalesOpp) {
            return ((SalesOpp) last).serverId;
        } else if (last instanceof com.garsadex.pocket.crm_order.vo.CrmOrderLineVo) {
            com.garsadex.pocket.crm_order.vo.CrmOrderLineVo vo = (com.garsadex.pocket.crm_order.vo.CrmOrderLineVo) last;
            return vo.order == null ? 0 : vo.order.serverId;
        }
        return 0;
    }

    /** 请求参数: 本人在汇报期间的数据 */
    private Bundle createBundle(long startId, boolean pullRefresh) {
        // Carries the report's start and end times, and puts the current user's id into the dates
        // list.
        CdaIntentData query = new CdaIntentData();
        query.startTime = data.startTime;
        query.endTime = data.endTime;
        query.dates = new ArrayList<Long>();
        query.dates.add(MoaApplication.getInstance2().getCurrentUserId());
        Bundle bundle = BaseLoader.createBundle(startId, pullRefresh, PAGE_SIZE, query);
        // The pull-refresh flag is also stored under "status" next to the fields BaseLoader
        // writes.
        bundle.putBoolean("status", pullRefresh);
        return bundle;
    }

    /** 拜访(外勤)、销售行动(商机跟进记录)和回款: 本地库中本人在时间段内新建的, 新的在前 */
    static class MyCreateLoader extends BaseLoader<LoaderResult<List<Object>>, CdaIntentData> {

        /**
         * Gives the item type, time range and optional customer filter for the query.
         */
        private final InitIntentData init;

        MyCreateLoader(Context context, LoaderRequest request, InitIntentData init) {
            super(context, request);
            this.init = init;
        }

        @Override
        public LoaderResult<List<Object>> loadInBackground() {
            LoaderResult<List<Object>> result = new LoaderResult<List<Object>>();
            List<Object> lines = new ArrayList<Object>();
            result.results = lines;
            // The creator column is compared with the current user's id as text.
            String me = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
            try {
                // Payments (7): not deleted, created by the user, created within [start, end),
                // newest first.
                if (init.itemType == 7) {
                    QueryBuilder<CrmBp, Integer> qb = DaoResolver.daoFor(CrmBp.class).queryBuilder();
                    Where<CrmBp, Integer> where = qb.where();
                    where.eq("is_delete", IsDelete.NO).and().eq("created_by", me)
                            .and().ge("created_time", init.startTime).and().lt("created_time", init.endTime);
                    DaoUtils.addOwnerClientFilter(where);
                    // false gives descending order, so the newest rows come first.
                    qb.orderBy("created_time", false);
                    lines.addAll(CrmBpLineVo.Builder.fromBps(qb.query(), true));
                } else if (init.itemType == 5) {
                    QueryBuilder<ComRecord, Integer> qb = DaoResolver.daoFor(ComRecord.class).queryBuilder();
                    Where<ComRecord, Integer> where = qb.where();
                    where.eq("is_delete", IsDelete.NO).and().eq("created_by", me).and().gt("f_sales_opp_server_id", 0L)
                            .and().ge("created_time", init.startTime).and().lt("created_time", init.endTime);
                    DaoUtils.addOwnerClientFilter(where);
                    qb.orderBy("created_time", false);
                    lines.addAll(ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(qb.query(),
                            new ArrayList<LegWork>()));
                } else {
                    // Types 2 and 3 read legwork by its own time column; type 2 keeps only rows
                    // tied to a customer.
                    QueryBuilder<LegWork, Integer> qb = DaoResolver.daoFor(LegWork.class).queryBuilder();
                    Where<LegWork, Integer> where = qb.where();
                    where.eq("is_delete", IsDelete.NO).and().eq("created_by", me)
                            .and().ge("f_lwtime", init.startTime).and().lt("f_lwtime", init.endTime);
                    if (init.itemType == 2) {
                        where.and().gt("f_customer_id", 0L);
                    }
                    // When customer ids are given, rows are limited to those customers.
                    if (CollectionUtils.isNotEmpty(init.customerIds)) {
                        where.and().in("f_customer_id", init.customerIds);
                    }
                    DaoUtils.addOwnerClientFilter(where);
                    qb.orderBy("f_lwtime", false);
                    lines.addAll(ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(
                            new ArrayList<ComRecord>(), qb.query()));
                }
            } catch (Exception e) {
                // A failure is logged and flagged on the result instead of being thrown, so
                // onLoadResult passes it to the activity's error handling.
                AppLogger.error("MyCreateLoader", e);
                result.error = true;
            }
            return result;
        }
    }
}
