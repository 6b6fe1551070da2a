/*
 * Shows a paged, pull-to-refresh list of sales opportunities that match a filter condition passed
 * in the launching intent as serialized protobuf bytes. onCreate builds the views, and each
 * onResume, pull or scroll calls loadOpportunities. That method works on a single background
 * executor: it rebuilds the filter with the chosen stage, requests a page from SalesOppApi,
 * attaches locally queried customers to each result, and posts list changes to the UI thread.
 * pageCursor is shared between those threads: zero means the next response replaces the list, and
 * any other value is the scid after which the next page is requested.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.Logger;
import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.protobuf.PB_SalesChanceStep;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.protobuf.PB_ScGetListRsp;
import com.garsadex.pocket.salesopp.SalesOppAdapter;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.net.SalesOppConverter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.squareup.wire.Wire;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SalesOppFilterActivity extends BaseUmengStatisActivity {
    private TitleBar titleBar;
    private PullListView pullListView;
    private ListView listView;
    private TextView noDataView;
    private TextView emptyFreshView;
    private SalesOppAdapter adapter;
    /**
     * Backing list handed to the adapter; the response handlers shown clear and append to it only
     * inside runOnUiThread blocks, and each change is followed by notifyDataSetChanged.
     */
    private List<SalesOpp> salesOpps;
    /**
     * Stays null if the intent bytes fail to parse, and then loadOpportunities shows only the
     * no-data view; every load also replaces it with a rebuilt copy.
     */
    private PB_ScFilterCond filterCond;
    private String title;
    private boolean showNew = false;
    /**
     * A single thread, so loads run one at a time in submission order; finish shuts it down.
     */
    private ExecutorService executor;
    /**
     * Zero requests the first page; otherwise holds the scid of the last item in the previous
     * response.
     */
    private long pageCursor = 0;
    /**
     * True only between onCreate and the first onResume, so that first load always shows the
     * dialog and asks for 15 items.
     */
    private boolean firstLoad = false;
    private SalesStage salesStage;
    /**
     * Defaults to -1 when the extra is absent and is passed unchanged to the new-opportunity
     * screen.
     */
    private long customerId;

    /**
     * The order matters. The title bar must exist before readExtras sets its text, and the list view
     * must exist before initList sets its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_filter);
        executor = Executors.newSingleThreadExecutor();
        initTitleBar();
        readExtras();
        initViews();
        initList();
        firstLoad = true;
    }

    public void readExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("key_sales_title");
        showNew = intent.getBooleanExtra("key_show_new", false);
        customerId = intent.getLongExtra("key_customer_id", -1);
        byte[] data = intent.getByteArrayExtra("key_filter");
        parseFilterCond(data);
        salesStage = intent.getParcelableExtra("key_step_info");

        titleBar.setCenterText(title);
        if (showNew) {
            titleBar.showRightItem(0);
        }
    }

    public void parseFilterCond(byte[] data) {
        Wire wire = new Wire();
        try {
            // On IOException the field keeps its previous value, which is null on the first call,
            // so no request is ever made.
            filterCond = wire.parseFrom(data, PB_ScFilterCond.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initTitleBar() {
        // The shared listener tells the two title items apart by view id: the left one closes the
        // screen, the right one opens opportunity creation.
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        AppRouter.SalesOppIntents.startOppNew(SalesOppFilterActivity.this, customerId);
                        break;
                    default:
                        break;
                }
            }
        }
                , ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER
                , ImageButton.class, R.drawable.title_add);
        // Hidden by default. readExtras re-shows it only for key_show_new.
        titleBar.hideRightItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so the success handler clears the list before
        // adding the fresh results.
        pageCursor = 0;
        // Later resumes show the dialog only when the list is empty, and request at least as many
        // items as are already shown so one call refills them; with 40 loaded it asks for 40, with
        // 7 it asks for 15.
        if(firstLoad)
            loadOpportunities(true, 15);
        else
            loadOpportunities(!CollectionUtils.isNotEmpty(salesOpps), salesOpps.size() >= 15 ? salesOpps.size() : 15);
        firstLoad = false;
    }

    public void initViews() {
        pullListView = (PullListView) findViewById(R.id.pull);
        listView = pullListView.getRefreshableView();
        emptyFreshView = (TextView) findViewById(R.id.txt_null_fresh);
        noDataView = (TextView) findViewById(R.id.txt_no_data);
        noDataView.setText(R.string.no_sales_opp);

        // Loading more happens when the list is scrolled to its end rather than through a pull-up
        // gesture; both arrive in onPullUpToRefresh.
        pullListView.setScrollLoadEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the cursor makes the response replace the list instead of appending to
                // it.
                pageCursor = 0;
                loadOpportunities(false, 15);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the current cursor, so this fetches the page after the last loaded item.
                loadOpportunities(false, 15);
            }
        });
    }

    public void initList() {
        salesOpps = new ArrayList<SalesOpp>();
        adapter = new SalesOppAdapter<SalesOpp>(this, salesOpps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Adapter positions count header views, so the index is shifted by the header
                    // count; with one header and three items, position 4 maps to index 3 and is
                    // ignored.
                    if (position < 0 || position - listView.getHeaderViewsCount() > salesOpps.size() - 1) {
                        return;
                    }

                    SalesOpp t = salesOpps.get(position - listView.getHeaderViewsCount());
                    AppRouter.SalesOppIntents.startSalesOppDetail(SalesOppFilterActivity.this, t.serverId, -1, false);

                }catch(Exception e){
                    // Any failure while opening the detail is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadOpportunities(boolean showDialog, final int pageSize) {
        // After finish has shut the executor down and its task has ended, no new load is
        // submitted.
        if (executor.isTerminated()) {
            return;
        }

        if (null == filterCond) {
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        if (showDialog) {
            showError("");
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only pids, time_cond and custmid are copied from the old condition, stype is set
                // to 2, and step_infos is rebuilt below from salesStage on every load.
                PB_ScFilterCond condTmp = new PB_ScFilterCond();

                condTmp.pids = filterCond.pids;
                condTmp.time_cond = filterCond.time_cond;
                condTmp.stype = 2;
                condTmp.custmid = filterCond.custmid;

                // add the selected stage to the filter condition
                if (salesStage != null) {
                    List<PB_SalesChanceStep> salesChanceSteps = new ArrayList<PB_SalesChanceStep>();
                    PB_SalesChanceStep pbSalesChanceStep = SalesOppConverter.toPbStep(salesStage);
                    if (pbSalesChanceStep != null) {
                        salesChanceSteps.add(pbSalesChanceStep);
                    } else {
                        Logger.log("SalesOppFilterActivity", " 请求的 salesChanceStep 为空！");
                    }
                    // If conversion returned null, the condition carries an empty step list rather
                    // than none.
                    condTmp.step_infos = salesChanceSteps;
                } else {
                    Logger.log("SalesOppFilterActivity", " 请求的 stage 为空！");
                }

                // Later loads copy from this rebuilt condition, so the fields not copied above
                // stay unset from here on.
                filterCond = condTmp;

                // pageCursor and pageSize are read on the executor thread when the request is
                // made, not when the load was scheduled.
                SalesOppApi.getSalesOppList(pageCursor, pageSize, filterCond, null, new Callback() {
                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        // Responses arriving after the screen starts closing are dropped before
                        // any view is touched.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        if (info.error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    pullListView.onPullDownRefreshComplete();
                                    pullListView.onPullUpRefreshComplete();
                                    onRefresh();

                                    // A failed first page shows a tap-to-retry view that reloads
                                    // with the dialog; a failed later page only shows an error
                                    // toast for the error code.
                                    if (pageCursor <= 0) {
                                        emptyFreshView.setVisibility(View.VISIBLE);
                                        emptyFreshView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                emptyFreshView.setVisibility(View.GONE);
                                                loadOpportunities(true, 15);
                                            }
                                        });
                                    } else {
                                        try {
                                            // Exceptions from showing the toast are swallowed so
                                            // the refresh state set above is kept.
                                            new ErrorMessages().showErrorToast(SalesOppFilterActivity.this, info.errorCode);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
                        } else {
                            // A successful response is expected to carry a PB_ScGetListRsp, whose
                            // updates list holds this page.
                            final List<PB_SalesChance> serverList = ((PB_ScGetListRsp) info.data).updates;
                            if (serverList != null) {
                                final List<SalesOpp> localList = SalesOppConverter.toSalesOpps(serverList);

                                // Sets remove repeats, so each customer is fetched and queried
                                // once even when several opportunities share it.
                                Set<Long> customerServerIds = new HashSet<Long>();
                                Set<Long> customerIds = new HashSet<Long>();

                                for (SalesOpp salesOpp : localList) {
                                    customerServerIds.add(salesOpp.custSid);
                                }
                                customerIds.addAll(customerServerIds);

                                // Runs on the callback thread rather than the UI thread, and the
                                // fetch is called before the query with the same ids.
                                CustomerService.fetchCustomers(customerServerIds);
                                List<Customer> fullCustomerList = CustomerService.queryCustomers(customerIds);

                                // Matches by server id; when several customers share an id, the
                                // last one in the list wins.
                                for (SalesOpp salesOpp : localList) {
                                    for (Customer tmpCustomer : fullCustomerList) {
                                        if (salesOpp.custSid == tmpCustomer.serverId) {
                                            salesOpp.customer = tmpCustomer;
                                        }
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyFreshView.setVisibility(View.GONE);
                                        pullListView.onPullDownRefreshComplete();
                                        pullListView.onPullUpRefreshComplete();
                                        onRefresh();
                                        if (pageCursor == 0) {
                                            salesOpps.clear();

                                        }
                                        //去除重复数据
                                        for (SalesOpp salesOpp : localList) {
                                            // contains depends on SalesOpp equality, and it also
                                            // drops items a later page repeats.
                                            if (!salesOpps.contains(salesOpp)) {
                                                salesOpps.add(salesOpp);
                                            }
                                        }

                                        // An empty page leaves the cursor and the has-more state
                                        // as they were.
                                        if (serverList.size() > 0) {
                                            // For example, if the last item returned has scid 812,
                                            // the next scroll load requests the items after 812.
                                            pageCursor = serverList.get(serverList.size() - 1).scid;
                                            pullListView.setScrollLoadEnabled(true);
                                            pullListView.setHasMoreData(true);
                                        }
                                        if (CollectionUtils.isNotEmpty(salesOpps)) {
                                            noDataView.setVisibility(View.GONE);
                                        } else {
                                            noDataView.setVisibility(View.VISIBLE);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // A null updates list is taken as the end of the data rather than
                                // as an error.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyFreshView.setVisibility(View.GONE);
                                        pullListView.onPullDownRefreshComplete();
                                        pullListView.onPullUpRefreshComplete();
                                        onRefresh();
                                        // Hidden first, then shown again below only if the list
                                        // ends up empty.
                                        noDataView.setVisibility(View.GONE);
                                        if (pageCursor == 0) {
                                            salesOpps.clear();
                                        }
                                        adapter.notifyDataSetChanged();

                                        if (CollectionUtils.isNotEmpty(salesOpps)) {
                                            noDataView.setVisibility(View.GONE);
                                            // Items are already shown, so only further loading is
                                            // marked as finished.
                                            pullListView.setHasMoreData(false);
                                        } else {
                                            noDataView.setVisibility(View.VISIBLE);
                                            // With nothing to show, loading on scroll is switched
                                            // off until a successful page turns it back on.
                                            pullListView.setScrollLoadEnabled(false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // shutdownNow interrupts a running load; if it throws, shutdown still stops any new
            // task from being accepted.
            executor.shutdownNow();
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    @Override
    public String getPageName() {
        // This screen reports no page name.
        return null;
    }
}
