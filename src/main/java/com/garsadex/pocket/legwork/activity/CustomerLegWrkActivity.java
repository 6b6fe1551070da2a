/*
 * Lists the legwork records of a single customer, whose id comes from the "customer_sid" intent
 * extra, and pages through them 10 at a time. The first page loads in onCreate behind a progress
 * dialog. Each pull-up asks for records older than the workTime of the last loaded item, and new
 * results are appended to the list the adapter reads. Tapping a row opens that record's detail
 * screen. The adapter subclass hides the customer footer and the "more" link.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CustomerLegWrkActivity extends BaseLegWrkListActivity {
    /**
     * Server id of the customer whose records are listed; every page request is sent with it.
     */
    private long customerSid;
    private LegWrkCustomerAdapter adapter;
    private List<LegWorkVo> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds false while the base class builds its
        // views and title bar.
        this.showTitleActions = false;
        super.onCreate(savedInstanceState);
        readIntent();
        this.pullListView.setPullRefreshEnabled(false);
        this.pullListView.setPullLoadEnabled(true);
        this.items = new ArrayList<>();
        this.adapter = new LegWrkCustomerAdapter(this, this.items);
        this.adapter.setImageWorker(this.imageWorker);
        this.listView.setAdapter(this.adapter);
        // Passing 0 requests the first page and shows the progress dialog.
        loadRecords(0L);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the list's header views, so the header count is subtracted
                // before indexing items.
                LegWorkVo legWorkVo = CustomerLegWrkActivity.this.items.get(position - CustomerLegWrkActivity.this.listView.getHeaderViewsCount());
                AppRouter.LegworkIntents.startLegWrkDetail(CustomerLegWrkActivity.this, legWorkVo.serverId, 0L);
            }
        });
        this.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The workTime of the last loaded record is the paging cursor, and 0 is used when
                // the list is empty.
                CustomerLegWrkActivity.this.loadRecords(CollectionUtils.isNotEmpty(CustomerLegWrkActivity.this.items) ? CustomerLegWrkActivity.this.items.get(CustomerLegWrkActivity.this.items.size() - 1).workTime : 0L);
            }
        });
    }

    public void readIntent() {
        // Defaults to 0 when the extra is absent.
        this.customerSid = getIntent().getLongExtra("customer_sid", 0L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The base onPause may already have stopped playback and cleared playingFileKey, so
        // redrawing the rows drops any stale PLAYING state.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setCenterItemResource(R.string.cusomter_legwrk_record);
    }

    @Override
    public void initViews() {
        super.initViews();
        this.noDataText.setText(R.string.none_customer_record);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                return;
            default:
                return;
        }
    }

    // Loads one page of records older than lastId; 0 loads the first page
    public void loadRecords(final long lastId) {
        this.nullFreshText.setVisibility(View.GONE);
        // Only the first page shows the blocking progress dialog; later pages rely on the pull
        // footer.
        if (lastId == 0) {
            ProgressDialogUtils.showProgress(this, 0);
        }
        // The page size is 10. The same number is used below to decide whether more pages remain.
        LegWorkRepository.loadCustomerLegWorks(this.customerSid, lastId, 10, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(Callback.CallbackInfo<?> callbackInfo) {
                // The pull footer and the dialog are closed before branching, so they close on
                // success and on error alike.
                CustomerLegWrkActivity.this.pullListView.onPullUpRefreshComplete();
                ProgressDialogUtils.dismissProgress();
                if (callbackInfo.error) {
                    if (!CustomerLegWrkActivity.this.isFinishing()) {
                        new ErrorMessages().showErrorToast(CustomerLegWrkActivity.this, callbackInfo.errorCode);
                    }
                    // A failed first page leaves the list empty, so a tappable retry text is shown
                    // that reloads from 0. Failed later pages only show the toast.
                    if (lastId == 0) {
                        CustomerLegWrkActivity.this.nullFreshText.setVisibility(View.VISIBLE);
                        CustomerLegWrkActivity.this.nullFreshText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomerLegWrkActivity.this.loadRecords(0L);
                            }
                        });
                        return;
                    }
                    return;
                }
                CustomerLegWrkActivity.this.pullListView.setLastUpdateTime(System.currentTimeMillis());
                List<LegWorkVo> legWorks = (List<LegWorkVo>) callbackInfo.dataList;
                if (CollectionUtils.isNotEmpty(legWorks)) {
                    // A page shorter than 10 means the end has been reached, so pull-up is turned
                    // off. For example, 7 results add 7 rows and disable further loads.
                    if (legWorks.size() < 10) {
                        CustomerLegWrkActivity.this.pullListView.setPullLoadEnabled(false);
                    }
                    // Results already in the list, matched with equals, are dropped before
                    // appending, which keeps overlapping pages free of duplicates.
                    legWorks.removeAll(CustomerLegWrkActivity.this.items);
                    CustomerLegWrkActivity.this.items.addAll(legWorks);
                    CustomerLegWrkActivity.this.adapter.notifyDataSetChanged();
                    CustomerLegWrkActivity.this.noDataText.setVisibility(View.GONE);
                    return;
                }
                // An empty result shows the no-data text only if nothing has been loaded yet.
                // Otherwise it marks the end of the list.
                if (!CollectionUtils.isNotEmpty(CustomerLegWrkActivity.this.items)) {
                    CustomerLegWrkActivity.this.noDataText.setVisibility(View.VISIBLE);
                } else {
                    CustomerLegWrkActivity.this.noDataText.setVisibility(View.GONE);
                    CustomerLegWrkActivity.this.pullListView.setPullLoadEnabled(false);
                }
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Uses the same cursor rule as the pull listener set in onCreate.
        loadRecords(CollectionUtils.isNotEmpty(this.items) ? this.items.get(this.items.size() - 1).workTime : 0L);
    }

    private class LegWrkCustomerAdapter extends BaseLegWrkListActivity.BaseLegwrkListAdapter<LegWorkVo> {
        public LegWrkCustomerAdapter(Activity activity, List<LegWorkVo> items) {
            super(activity, items);
            // The customer footer never appears on this screen, because it already belongs to one
            // customer.
            this.showFooter = false;
        }

        @Override
        public int getRecordLength(int position) {
            // Always -1, so getView hides the "more" link on every row.
            return -1;
        }

        @Override
        public void onClickCallback(int position) {
        }

        @Override
        public LegWorkVo getLegWork(int position) {
            return this.items.get(position);
        }
    }
}
