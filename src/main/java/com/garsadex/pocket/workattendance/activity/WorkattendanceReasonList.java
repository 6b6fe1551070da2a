/*
 * Shows one group's sign-in records for a single sign status, day and server as a pull-to-refresh
 * list built on the base reason-list activity. Intent extras are read once in initViews and kept
 * in fields, and initContent then fetches the first page through onLoadMore. Statuses 1 and 5
 * query clock records through loadSignData, and every other status queries outside signs through
 * loadOutSideSigns. Both paths page by 15 rows and use the last row's recordTime as the cursor.
 * Replies are moved to the UI thread, where load-more appends rows and refresh replaces them, and
 * the isRefreshing and isLoadingMore flags keep at most one request of each kind in flight.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.protobuf.PB_WaOutType;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaStatNotSignKey;
import com.garsadex.pocket.protobuf.PB_WaStatOrderType;
import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SignQueryParams;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到每个分组下详细地址，原因列表
 */
public class WorkattendanceReasonList extends BaseReasonListActivity {

    private final String className = WorkattendanceReasonList.class.getSimpleName();

    /**
     * Set when a refresh request is sent and cleared only in onRefreshResult, so pull-downs that
     * arrive before the reply are ignored.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a page request is sent and cleared only in onLoadMoreResult, so repeated pull-ups
     * cannot fetch the same cursor twice.
     */
    private boolean isLoadingMore = false;

    /**
     * Group ids sent with every query; it holds one id when the gid extra is positive and stays
     * empty otherwise.
     */
    private List<Long> gidList = new ArrayList<Long>();

    private long serverId;
    private long date;
    private AttendanceCategory outSideType;
    private boolean isTwice;

    /**
     * Read from the deleted-record extra in initContent and passed as isExtra to every loader
     * call.
     */
    private boolean isExtra = false;

    /**
     * Work period index from wrk_index, where 0 is the morning; it is sent as index on each
     * request and picks the title prefix.
     */
    private int wrkIndex;
    private int signNum;
    private ArrayList<WaPosition> moreAddressList;

    @Override
    protected void initContent() {
        // Read before the first onLoadMore below, because that first request already sends it.
        isExtra = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);

        initViews();

        showLoading(R.string.load_now);
        // The first page goes through the load-more path, which falls back to cursor 0 while the
        // adapter has no rows.
        onLoadMore();
    }

    @Override
    protected void initViews() {
        super.initViews();

        long gId = getIntent().getLongExtra("gid", -1);
        if (gId > 0) {
            gidList.add(gId);
        }

        signType = getIntent().getIntExtra("extra_workattendance_data", 0);
        wrkIndex = getIntent().getIntExtra("wrk_index", 0);
        signNum = getIntent().getIntExtra("wrk_num", 0);

        // Null when the extra is absent; it is handed to the adapter on every successful reply.
        moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");

        // Count suffix for the outside-sign titles; for example, signNum 3 gives "(3)".
        String defString = "(" + signNum + ")";
        // Default title from the sign_statue array indexed by signType; the switch below replaces
        // it for statuses 1, 2, 5 and 6.
        titleBar.setCenterTextValue(getResources().getStringArray(R.array.sign_statue)[signType]);

        serverId = getIntent().getLongExtra("serverid", -1);
        date = getIntent().getLongExtra("date", -1);
        locationKey = getIntent().getStringExtra("original_address");
        // The parsed mode's ordinal indexes the out_side title array, and the mode is converted to
        // the query's out type when loading.
        outSideType = AttendanceUtils.parseOutSideMode(getIntent().getStringExtra("out_side"));

        isTwice = getIntent().getBooleanExtra("is_twice", false);

        String preWord = "";
        // Only days with two work periods get a morning or afternoon prefix on the titles for
        // statuses 1 and 5.
        if (isTwice) {
            preWord = getString(wrkIndex == 0 ? R.string.morning : R.string.afternoon);
        }

        // The right item opens the show-time chooser; it is hidden by default and shown only for
        // statuses 1 and 5.
        titleBar.hideRightItem(0);
        switch (signType) {
            case 2:
            case 6:
                titleBar.setCenterTextValue(getResources().getStringArray(R.array.out_side)[outSideType.ordinal()] + defString);
                break;
            case 1:
                titleBar.setCenterTextValue(preWord + getString(R.string.late_for_onwork_num, signNum));
                titleBar.showRightItem(0);
                break;
            case 5:
                titleBar.setCenterTextValue(preWord + getString(R.string.late_for_offwork_num, signNum));
                titleBar.showRightItem(0);
                break;
            case 3:
            case 4:
            case 7:
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // The chooser needs a sample row, so it is refused until at least one row has
                // loaded.
                if (adapter == null || adapter.getItems().size() == 0) {
                    showToastById(R.string.data_load_unfinish);
                    return;
                }

                Intent detailIntent = new Intent(this, WorkattendanceChooseShowTime.class);
                detailIntent.putExtra("select_index", checkDiffFlag);
                // Only the first row is passed; the chosen index comes back through
                // onActivityResult as the new checkDiffFlag.
                detailIntent.putExtra("data", (Parcelable) adapter.getItems().get(0));
                startActivityForResult(detailIntent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshData() {
        // Ignored while a refresh is pending; the flag is cleared in onRefreshResult on both
        // success and error.
        if (!isRefreshing) {
            isRefreshing = true;
            SignQueryParams qryParam = AttendanceUtils.getSignQueryParams(signType);
            PB_WaType type = qryParam.waType;
            PB_WaStatSignKey req1 = qryParam.signKey;
            // Only records with the valid bound type are requested.
            req1.bound_type = PB_WaSignBoundType.WA_BOUND_VALID;
            PB_WaStatNotSignKey req2 = new PB_WaStatNotSignKey();

            // index 为 0 表示上午
            if (signType == 5 || signType == 1) { // 5 下班 1 上班
                // A refresh asks for as many rows as are already shown, starting from 0, so paging
                // depth stays the same after reload; it never asks for less than one page of 15.
                req1.count = Math.max(adapter.getItems().size(), 15);
                req1.order_type = PB_WaStatOrderType.WA_CLOCK_WISE;
                req1.order_id = 0L;
                req2.pid = 0L;
                req1.index = wrkIndex;
                req2.index = wrkIndex;
                // Inside this branch signType is 1 or 5, so these ternaries always keep req1 and
                // send req2 as null.
                req2 = (signType == 3 || signType == 7) ? req2 : null;
                req1 = (signType == 3 || signType == 7) ? null : req1;
                AttendanceDataLoader.loadSignData(serverId, date, gidList, type, req1, req2, isExtra, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> result) {
                        onRefreshResult((CallbackInfo<WorkAttendanceSumSignResponse>) result);
                    }
                });
            } else {
                // Converts the parsed outside mode into the protobuf out type that the
                // outside-sign query expects.
                PB_WaOutType type2 = AttendanceUtils.toOutType(outSideType);
                // Outside signs are refreshed from pid 0, again sized to the current row count, at
                // least one page.
                AttendanceDataLoader.loadOutSideSigns(serverId, date, gidList, type, type2, 0, Math.max(adapter.getItems().size(), 15), wrkIndex, isExtra, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        onRefreshResult((Callback.CallbackInfo<WorkAttendanceSumSignResponse>) result);
                    }
                });
            }
        }
    }

    @Override
    protected void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            SignQueryParams qryParam = AttendanceUtils.getSignQueryParams(signType);
            PB_WaType type = qryParam.waType;
            PB_WaStatSignKey req1 = qryParam.signKey;
            req1.bound_type = PB_WaSignBoundType.WA_BOUND_VALID;
            PB_WaStatNotSignKey req2 = new PB_WaStatNotSignKey();
            // Next-page cursor: 0 when no rows are shown, otherwise the recordTime of the last
            // row, sent as both order_id and pid.
            long pid = 0;
            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                pid = adapter.getItems().get(adapter.getItems().size() - 1).recordTime;
            }

            // index 为 0 表示上午
            if (signType != 1 && signType != 5) {
                PB_WaOutType status = AttendanceUtils.toOutType(outSideType);
                AttendanceDataLoader.loadOutSideSigns(serverId, date, gidList, type, status, pid, 15, wrkIndex, isExtra, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        onLoadMoreResult((Callback.CallbackInfo<WorkAttendanceSumSignResponse>) result);
                    }
                });
            } else {
                req1.count = 15;
                req1.order_type = PB_WaStatOrderType.WA_CLOCK_WISE;
                req1.order_id = pid;
                req2.pid = pid;
                req1.index = wrkIndex;
                req2.index = wrkIndex;
                // As in onRefreshData, req1 survives and req2 becomes null here, so the bound type
                // set again below applies to the same key.
                req2 = (signType == 3 || signType == 7) ? req2 : null;
                req1 = (signType == 3 || signType == 7) ? null : req1;
                req1.bound_type = PB_WaSignBoundType.WA_BOUND_VALID;
                AttendanceDataLoader.loadSignData(serverId, date, gidList, type, req1, req2, isExtra, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        onLoadMoreResult((Callback.CallbackInfo<WorkAttendanceSumSignResponse>) result);
                    }
                });
            }
        }
    }

    private void onLoadMoreResult(final Callback.CallbackInfo<WorkAttendanceSumSignResponse> result) {
        // Every change to the list and adapter is posted to the UI thread through ActivityUtils.
        ActivityUtils.runOnUiThread(this, new Runnable() {

            @Override
            public void run() {
                onRefresh();

                pullListView.onPullUpRefreshComplete();

                if (result.error) {
                    Toast.makeText(WorkattendanceReasonList.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Unchecked cast; the loader's dataList is taken to hold response rows.
                    ArrayList<WorkAttendanceSumSignResponse> items = (ArrayList<WorkAttendanceSumSignResponse>) result.dataList;
                    adapter.appendData(items);
                    adapter.setPositions(moreAddressList);
                    adapter.notifyDataSetChanged();
                    // A short page ends paging. For example, a reply of 9 rows to a request for 15
                    // turns pull-up loading off, and nothing in this class turns it back on.
                    if (items.size() < 15) {
                        pullListView.setHasMoreData(false);
                        pullListView.setPullLoadEnabled(false);
                    }
                }
                // Also cleared after an error, so a failed page can be requested again by pulling
                // up.
                isLoadingMore = false;
            }
        });
    }

    private void onRefreshResult(final Callback.CallbackInfo<WorkAttendanceSumSignResponse> result) {
        ActivityUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {

                pullListView.setLastUpdatedNow();
                pullListView.setPullRefreshEnabled(true);
                if (result.error) {
                    Toast.makeText(WorkattendanceReasonList.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<WorkAttendanceSumSignResponse> items = (ArrayList<WorkAttendanceSumSignResponse>) result.dataList;
                    adapter.setPositions(moreAddressList);
                    // Replaces all rows. The refresh asked for at least as many rows as were
                    // shown, so the list keeps its depth and the next load-more continues from the
                    // new last row.
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }
                pullListView.onPullDownRefreshComplete();
                isRefreshing = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries select_index changes the display flag; a cancelled chooser
        // leaves it unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("select_index")) {
                checkDiffFlag = data.getIntExtra("select_index", 0);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
