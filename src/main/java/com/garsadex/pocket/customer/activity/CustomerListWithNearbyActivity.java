/*
 * Shows followed customers, with those near a given position listed first, loading pages through
 * CustomerService.loadNearbyFollowCustomers. A request may deliver more than once, from the local
 * channel and from the network, and loadCustomers handles both, split by whether fromId is 0,
 * meaning a first page, or a cursor for a next page. On a first network page otherLines are marked
 * nearby, sorted and placed ahead of lines; on next pages a network result takes the place of the
 * rows the local result added. Data passed to onDataLoaded as non-network gets distances and
 * nearby flags computed and is then sorted.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.customer.CustomerLineComparator;
import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.net.CustomerLineSplit;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户列表：带有位置信息<br>
 * eg：距离1公里以内的客户优先展示，超过1公里的在列表下面</br>
 */
public class CustomerListWithNearbyActivity extends CustomerListActivity {
    /**
     * Read only when the show-nearby extra is true; otherwise it stays null for distance work and
     * for the request.
     */
    private MapPosition position;

    private boolean showNearby;

    /**
     * Becomes true after the first local first-page delivery or any pull-down; until then that
     * delivery shows the progress indicator.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adapter distance mode follows the show-nearby extra.
        super.onCreate(savedInstanceState);
        ((BaseCustomerLineAdapter) adapter).setDistanceMode(showNearby);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        showNearby = intent.getBooleanExtra("extra_show_nearby", false);
        if (showNearby) {
            this.position = (MapPosition) intent
                    .getSerializableExtra("extra_position");
        }
    }

    @Override
    protected void onDataLoaded(List<CustomerLineVo> serverVos, boolean isNet) {
        // Distances are computed before sorting, and both steps act only on data that did not come
        // from the network.
        computeDistances(serverVos, isNet);
        sortByDistance(serverVos, isNet);
    }

    /**
     * 按照客户距离排序
     */
    private void sortByDistance(List<CustomerLineVo> serverVos, boolean isNet) {
        if (!isNet) {
            // Network data keeps its server order; only local data is sorted here.
            Collections.sort(serverVos, new CustomerLineComparator());
        }
    }

    /**
     * 计算客户与所处位置之间的距离
     */
    private void computeDistances(List<CustomerLineVo> serverVos,
                                  boolean isNet) {
        if (serverVos != null && !isNet) {
            for (CustomerLineVo vo : serverVos) {
                // Rows without a position are marked not nearby and keep their previous distance.
                if (vo.position == null) {
                    vo.nearby = false;
                    continue;
                }
                double distance;
                if (this.position != null) {
                    distance = MapUtils.calculateDistance(vo.position.lat, vo.position.lon,
                            this.position.lat, this.position.lon);
                } else {
                    // With no own position every row gets Double.MAX_VALUE and so is never nearby.
                    distance = Double.MAX_VALUE;
                }
                vo.distance = distance;

                // The threshold is inclusive, e.g. 1000 is nearby and 1000.5 is not.
                if (distance <= 1000) { // 1km
                    // 1km以内
                    vo.nearby = true;
                } else {
                    // 1km以外
                    vo.nearby = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void showPermissionOrAdminHint(int type, Contact some) {
        // Passes the current position along with the type and contact.
        AppRouter.CustomerIntents.startCustomerCopyTo(this, type, some, position);
    }

    /**
     * @param fromId      从哪个id开始加载
     * @param lastSortKey 上一个数据的排序字段的值
     * @param download    是否强制从网络获取
     * @param showDialog  是否显示加载对话框
     */
    @Override
    public void loadCustomers(final long fromId, int limit, final long lastSortKey, boolean download, final boolean showDialog) {
        // Hidden at the start of every load; a failed first network page can show it again.
        emptyRefreshView.setVisibility(View.GONE);

        SendingListener sendingListener = new SendingListener() {

            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                // All handling runs on the UI thread because it changes views and the row list.
                runOnUiThread(new Runnable() {

                    @SuppressWarnings({"unchecked"})
                    @Override
                    public void run() {

                        // fromId 0 means a first page or refresh; any other value asks for the
                        // page after that id.
                        if (fromId == 0) {
                            if (info.channel == SendingChannel.LOCALE) {
                                // Any earlier unfinished local refresh task is cancelled and
                                // replaced by a new one.
                                if (loadLocalTask != null
                                        && !loadLocalTask.isCancelled()) {
                                    loadLocalTask.cancel(true);
                                    loadLocalTask = null;
                                }
                                loadLocalTask = new DataRefreshTask();
                                loadLocalTask
                                        .execute(new Integer[]{ProtocolCodes.LOAD_CUSTOMERS});

                                if (info.error) {
                                    AppLogger.error("CustomerListActivity", "local query error!"
                                            + info.errorCode);
                                } else {
                                    CustomerLineSplit vos = (CustomerLineSplit) info.data;
                                    setFollowCount(vos.total);
                                    List<CustomerLineVo> serverVos = vos.lines;
                                    List<CustomerLineVo> mOtherVos = vos.otherLines;
                                    // Local first page: other lines come before lines; a non-empty
                                    // result is posted and hides the no-data view, an empty one
                                    // shows the loading dialog when showDialog is set.
                                    List<CustomerLineVo> allVos = new ArrayList<CustomerLineVo>(
                                            mOtherVos);
                                    allVos.addAll(serverVos);
                                    if (CollectionUtils.isNotEmpty(allVos)) {
                                        postDataToList(allVos, false);
                                        onDataBound();
                                        noDataView.setVisibility(View.GONE);
                                    } else {
                                        if (showDialog) {
                                            showLoadingDialog();
                                        }
                                    }
                                }

                                // The progress indicator appears only on the first local delivery
                                // before any pull-down.
                                if (!loaded) {
                                    helper.showProgress();
                                }
                                loaded = true;

                            } else {
                                // 获取客户网络请求完成之后
                                pullListView.onPullDownRefreshComplete();
                                // Network first page: pull-down, progress and dialog are all ended
                                // before the result is examined.
                                helper.hideProgress();
                                if (showDialog) {
                                    dismissDialog2();
                                }

                                if (info.error) {
                                    // On error the empty-refresh view is shown only if no rows are
                                    // on screen, so rows already listed stay visible.
                                    if (!CollectionUtils
                                            .isNotEmpty(customerList)) {
                                        setEmptyRefreshVisibility(View.VISIBLE);
                                    }
                                } else {
                                    CustomerLineSplit vos = (CustomerLineSplit) info.data;
                                    setFollowCount(vos.total);
                                    // Missing lists count as empty here.
                                    List<CustomerLineVo> mOtherVos = vos.otherLines == null ? new ArrayList<CustomerLineVo>()
                                            : vos.otherLines;
                                    List<CustomerLineVo> serverVos = vos.lines == null ? new ArrayList<CustomerLineVo>()
                                            : vos.lines;
                                    // 所有的1000米以内的客户都标记为附近
                                    for (CustomerLineVo vo : mOtherVos) {
                                        // Every other line is flagged nearby and sorted, then
                                        // placed ahead of lines, e.g. other lines X, Y and lines Z
                                        // give X, Y, Z with X and Y in sorted order.
                                        vo.nearby = true;
                                    }
                                    Collections.sort(mOtherVos, new CustomerLineComparator());
                                    List<CustomerLineVo> allVos = new ArrayList<CustomerLineVo>(
                                            mOtherVos);
                                    allVos.addAll(serverVos);
                                    postDataToList(allVos, true);
                                    onListRefreshed();
                                    // A successful refresh allows pulling up for the next page
                                    // again.
                                    pullListView.setPullLoadEnabled(true);
                                }
                            }
                        } else {
                            // Next-page errors only close the pull-up footer, and only for the
                            // network channel.
                            if (info.error) {
                                if (info.channel == SendingChannel.NET) {
                                    pullListView.onPullUpRefreshComplete();
                                }
                            } else {
                                // Holds the rows the latest local next page added, so the network
                                // answer for that page can take their place.
                                if (localCachedVos == null) {
                                    localCachedVos = new ArrayList<CustomerLineVo>();
                                }
                                CustomerLineSplit split = (CustomerLineSplit) info.data;
                                setFollowCount(split.total);
                                final List<CustomerLineVo> serverVos = split.lines;
                                if (info.channel == SendingChannel.LOCALE) {
                                    // Each local page replaces the cache; an empty local page
                                    // leaves the list unchanged and does not end the footer here.
                                    localCachedVos.clear();
                                    if (CollectionUtils.isNotEmpty(serverVos)) {
                                        localCachedVos.addAll(serverVos);
                                        customerList.addAll(serverVos);
                                        onDataBound();
                                        adapter.notifyDataSetChanged();
                                        pullListView.onPullUpRefreshComplete();
                                    }
                                } else {
                                    pullListView.onPullUpRefreshComplete();
                                    if (CollectionUtils
                                            .isNotEmpty(serverVos)) {
                                        // Local rows are removed, then server rows not already
                                        // listed are appended, e.g. local A, B and server B, C
                                        // leave the list ending with B, C.
                                        customerList.removeAll(localCachedVos);
                                        for (CustomerLineVo vo : serverVos) {
                                            if (!customerList.contains(vo)) {
                                                customerList.add(vo);
                                            }
                                        }
                                        onListRefreshed();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty network page still drops the local rows and
                                        // switches off further pull-up loading.
                                        customerList.removeAll(localCachedVos);
                                        onListRefreshed();
                                        adapter.notifyDataSetChanged();
                                        pullListView.setPullLoadEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };

        // Requests 20 rows within 1000 of the position, the same value computeDistances treats as
        // nearby; lastSortKey and download are passed through.
        CustomerService.loadNearbyFollowCustomers(position, 1000, fromId, lastSortKey, 20, sendingListener, download);
    }

    @Override
    public void initPullRefresh() {
        // Both gestures are enabled: pull-down reloads the first page, pull-up loads the next one.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 首次加载全部成功后，就点颜色可以变换成新的
                        loaded = true;
                        // Pull-down sets loaded first so no progress indicator appears, then
                        // forces a network download from id 0 without a dialog.
                        pullListView.setLastUpdateTime(System
                                .currentTimeMillis());
                        pullListView.setPullLoadEnabled(true);

                        loadCustomers(0, 200, 0,
                                true, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (CollectionUtils.isNotEmpty(customerList)) {
                            // The last row's id and createdTime form the cursor for the next page;
                            // an empty list only logs.
                            long customerId = customerList.get(customerList.size() - 1).id;
                            long createTime = customerList.get(customerList.size() - 1).createdTime;
                            loadCustomers(customerId, 200, createTime, false, false);
                        } else {
                            Log.i("CustomerListActivity", "vos is invalid.");
                        }

                    }
                });
    }
}
