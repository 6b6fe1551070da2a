/*
 * A customer picker that reuses the copy-to-me list to show customers around a map position passed
 * in by the caller. Tapping a row sends the chosen customer to a legwork or sales-opportunity
 * creation screen and closes the picker. Loads go through CustomerService.loadNearbyCcCustomers
 * with a radius of 1000, and results can arrive on a local channel and a network channel. A
 * lastSid of 0 marks a first page, which replaces the list, while any other lastSid appends a
 * page. Rows from the latest local page are kept in localCustomers so that a network page can take
 * them out before merging its own rows.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.CustomerLineComparator;
import com.garsadex.pocket.customer.net.CustomerLineSplit;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapUtils;
import com.garsadex.pocket.salesopp.activity.OppNewActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see com.garsadex.pocket.customer.activity.CustomerCopyToMeActivity;
 */
public class CustomerCopyToMeSelectActivity extends CustomerCopyToMeActivity {
    /**
     * Becomes true after the first local first-page callback or any pull-down; until then, each
     * local first-page callback calls helper.setLoaded(false).
     */
    private boolean firstLoadDone;
    private MapPosition centerPosition;
    private String returnActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the parent's creation runs.
        initialLoad = true;
        super.onCreate(savedInstanceState);

        ((BaseCustomerLineAdapter) adapter).setDistanceMode(true);
    }

    @Override
    protected boolean supportsFilterIcon() {
        return false;
    }

    @Override
    protected boolean supportsLocalFilter() {
        return false;
    }

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    /**
     * Search opens the nearby-search screen instead of filtering this list, since local filtering
     * is turned off above.
     */
    @Override
    protected void onSearchClick() {
        startActivity(new Intent(CustomerCopyToMeSelectActivity.this, CustomerSearchWithNearbyActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows first, so the row index into customers is position
        // minus the header count; taps on headers are ignored. Example: with one header, position
        // 3 selects customers.get(2).
        int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        // 减去headerView的count, 剩余data
        if (position >= headerViewsCount) {
            Class<?> activityClass = NewLegworkActivity.class;
            // The target defaults to NewLegworkActivity and changes only when the caller passed
            // OppNewActivity's simple name as the return target.
            if (returnActivityName != null && returnActivityName.equals(OppNewActivity.class.getSimpleName()))
                activityClass = OppNewActivity.class;

            Intent intent = new Intent(CustomerCopyToMeSelectActivity.this, activityClass);
            // If the target is already in the back stack, the activities above it are cleared and
            // the existing instance gets this intent instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The same customer goes out under three keys (single sid, one-element sid list,
            // one-element parcelable list), so the receiver can read whichever form it expects.
            intent.putExtra("extra_customer_sid_selected", customers.get(position - headerViewsCount).sid);

            ArrayList<Long> sids = new ArrayList<Long>();
            sids.add(customers.get(position - headerViewsCount).sid);
            intent.putExtra("extra_customer_sids_selected", sids);

            ArrayList<CustomerLineVo> vos = new ArrayList<CustomerLineVo>();
            vos.add(customers.get(position - headerViewsCount));
            intent.putParcelableArrayListExtra("extra_customer_vos_selected", vos);

            startActivity(intent);
            // Finishing removes the picker, so Back from the target does not return here.
            finish();
        }
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Either extra may be absent and come back null; a null centerPosition makes every
        // distance Double.MAX_VALUE, so no customer counts as nearby.
        centerPosition = (MapPosition) intent.getSerializableExtra("extra_map_position");
        returnActivityName = intent.getStringExtra("extra_activity_to_return_to");
    }

    /**
     * Local data is passed through unchanged, and only network data gets distances, nearby flags
     * and sorting.
     */
    @Override
    protected void onDataLoaded(List<CustomerLineVo> customers, boolean isLocalData) {
        // 是否附近客户,及距离
        updateNearbyFlags(customers, isLocalData);
        // 排序
        sortCustomers(customers, isLocalData);
    }

    private void sortCustomers(List<CustomerLineVo> customers, boolean isLocalData) {
        if (!isLocalData) {
            Collections.sort(customers, new CustomerLineComparator());
        }
    }

    /**
     * For each network customer with a position, stores the distance to centerPosition and sets
     * nearby when it is at most 1000, the same radius loadCustomers requests. Example: 850 gives
     * nearby true, 1200 gives false. A customer without a position gets nearby false and keeps its
     * old distance.
     */
    private void updateNearbyFlags(List<CustomerLineVo> customers, boolean isLocalData) {
        if (customers == null) {
            return;
        }
        if (isLocalData) {
            return;
        }
        for (CustomerLineVo vo : customers) {
            if (vo.position == null) {
                vo.nearby = false;
                continue;
            }

            double distance = Double.MAX_VALUE;
            if (centerPosition != null) {
                distance = MapUtils.calculateDistance(vo.position.lat, vo.position.lon, centerPosition.lat,
                        centerPosition.lon);
            }
            vo.distance = distance;

            if (distance <= 1000) {
                vo.nearby = true;
            } else {
                vo.nearby = false;
            }
        }
    }

    @Override
    public void loadCustomers(final long lastSid, final int count, final long lastTime, boolean isLocalSearch,
                              final boolean showDialog) {
        // Hides the empty-state refresh view before every load; a failed network first page may
        // show it again.
        emptyRefreshView.setVisibility(View.GONE);
        CustomerService.loadNearbyCcCustomers(centerPosition, 1000, lastSid, count, new SendingListener() {

            @Override
            public <T> void deliver(SendingListener.SendingInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A lastSid of 0 is a first load or pull-down and replaces the list; any
                        // other value is a pull-up page.
                        if (lastSid == 0L) {
                            ProgressDialogUtils.dismissProgress();

                            if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                if (info.error) {
                                    AppLogger.info("CustomerListActivity", "local query error!" + info.errorCode);
                                } else {
                                    // Cancels any running local task before a new one starts, so
                                    // only one follow-up local load runs at a time.
                                    if (loadLocalTask != null && !loadLocalTask.isCancelled()) {
                                        loadLocalTask.cancel(true);
                                        loadLocalTask = null;
                                    }
                                    // 开始加载本地更多数据
                                    loadLocalTask = new DataRefreshTask();
                                    loadLocalTask.execute(CommonConstants.ProtocolCodes.CUSTOMER_LIST + 1);

                                    CustomerLineSplit data = (CustomerLineSplit) info.data;
                                    List<CustomerLineVo> othersLine = data.otherLines;
                                    List<CustomerLineVo> customers = data.lines;

                                    // otherLines are listed ahead of lines.
                                    List<CustomerLineVo> showCustomersList = new ArrayList<CustomerLineVo>(othersLine);
                                    showCustomersList.addAll(customers);

                                    if (CollectionUtils.isNotEmpty(showCustomersList)) {
                                        //本地数据还有
                                        postDataToList(showCustomersList, false);
                                        noDataView.setVisibility(View.GONE);
                                    } else {
                                        //本地数据为空，若需要显示菊花（非下拉刷新时）则加上菊花，否则不加菊花
                                        AppLogger.info("CustomerListActivity", "local data callback:"
                                                + CustomerCopyToMeSelectActivity.this.customers + "  show null dialog.");
                                        // With an empty local result, a progress dialog is shown
                                        // only when one was asked for; the network callback
                                        // dismisses it under the same showDialog condition.
                                        if (showDialog) {
                                            ProgressDialogUtils.showProgress(CustomerCopyToMeSelectActivity.this, 0);
                                        }
                                    }
                                }

                                if (!firstLoadDone) {
                                    helper.setLoaded(false);
                                }

                                firstLoadDone = true;
                            } else {
                                // A network first page always ends the pull-down spinner and marks
                                // the helper loaded, whether or not it failed.
                                pullListView.onPullDownRefreshComplete();
                                helper.setLoaded(true);
                                if (showDialog) {
                                    ProgressDialogUtils.dismissProgress();
                                }
                                AppLogger.info("CustomerListActivity", "net data callback:" + customers + "  dismiss null dialog.");

                                if (info.error) {
                                    // Here customers is the activity's field, not the later local
                                    // variable, so the empty view appears only when nothing is
                                    // shown at all.
                                    if (!CollectionUtils.isNotEmpty(customers)) {
                                        setEmptyRefreshVisibility(View.VISIBLE);
                                    }
                                } else {
                                    CustomerLineSplit data = (CustomerLineSplit) info.data;
                                    List<CustomerLineVo> othersLine = data.otherLines;
                                    List<CustomerLineVo> customers = data.lines;

                                    // On the network path every otherLines row is marked nearby
                                    // and sorted, while lines are appended after them in the order
                                    // received.
                                    for (CustomerLineVo vo : othersLine) {
                                        vo.nearby = true;
                                    }
                                    Collections.sort(othersLine, new CustomerLineComparator());

                                    List<CustomerLineVo> showCustomersList = new ArrayList<CustomerLineVo>(othersLine);
                                    showCustomersList.addAll(customers);

                                    postDataToList(showCustomersList, true);

                                    // A fresh first page turns pull-up back on, which an earlier
                                    // empty network page may have turned off.
                                    pullListView.setPullLoadEnabled(true);
                                }
                            }
                        } else {
                            // A failed pull-up on either channel only ends the pull-up spinner, and
                            // the rows already shown are left as they are.
                            if (info.error) {
                                pullListView.onPullUpRefreshComplete();
                            } else {
                                // Created on first use, since a pull-up page can arrive before any
                                // list of local rows exists.
                                if (localCustomers == null) {
                                    localCustomers = new ArrayList<CustomerLineVo>();
                                }
                                CustomerLineSplit data = (CustomerLineSplit) info.data;
                                List<CustomerLineVo> showCustomersList = data.lines;

                                if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                    // localCustomers always holds only the latest local page;
                                    // those rows are also appended to the visible list. With an
                                    // empty local page, the pull-up spinner is left for the
                                    // network callback to end.
                                    localCustomers.clear();

                                    if (CollectionUtils.isNotEmpty(showCustomersList)) {
                                        localCustomers.addAll(showCustomersList);
                                        customers.addAll(showCustomersList);

                                        adapter.notifyDataSetChanged();
                                        pullListView.onPullUpRefreshComplete();
                                    }
                                } else {
                                    pullListView.onPullUpRefreshComplete();

                                    if (CollectionUtils.isNotEmpty(showCustomersList)) {
                                        // A network page takes the place of the local page: the
                                        // local rows are removed, then network rows not already
                                        // present (by equals) are appended. Example: shown [A, B,
                                        // C] with C from the local page and a network page [C, D]
                                        // gives [A, B, C, D].
                                        customers.removeAll(localCustomers);
                                        for (CustomerLineVo vo : showCustomersList) {
                                            if (!customers.contains(vo)) {
                                                customers.add(vo);
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty network page still drops the provisional local
                                        // rows, then turns off pull-up because there is nothing
                                        // more to load.
                                        customers.removeAll(localCustomers);

                                        adapter.notifyDataSetChanged();

                                        pullListView.setPullLoadEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }, isLocalSearch);
    }

    @Override
    public void initPullRefresh() {
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marked done so a later local callback does not call helper.setLoaded(false)
                // again.
                firstLoadDone = true;
                pullListView.setLastUpdateTime(System.currentTimeMillis());
                pullListView.setPullLoadEnabled(true);
                // Reloads the first page of 20 from scratch (lastSid 0), with local search on and
                // no progress dialog.
                loadCustomers(0, 20, 0, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CollectionUtils.isNotEmpty(customers)) {
                    // The next page is keyed on the last shown row's sid, with its sortTime passed
                    // as lastTime.
                    long customerSid = customers.get(customers.size() - 1).sid;
                    long lastShareTime = customers.get(customers.size() - 1).sortTime;
                    loadCustomers(customerSid, 20, lastShareTime, false, false);
                } else {
                    Log.i("CustomerListActivity", "vos is invalid.");
                }
            }
        });
    }
}
