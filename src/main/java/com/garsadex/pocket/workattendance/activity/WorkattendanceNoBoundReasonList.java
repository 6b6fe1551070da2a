/*
 * Shows the list of unbound sign-in records for one server, day and optional group, on top of the
 * shared list screen in BaseReasonListActivity. initContent reads the intent extras through
 * initViews, shows a loading view, then calls onLoadMore to fetch the first page. onLoadMore and
 * onRefreshData each build a sign-key query marked WA_BOUND_INVALID and send it through
 * AttendanceDataLoader.loadSignData; their results come back on the UI thread, where load-more
 * appends rows and refresh replaces them and recounts. The title button opens
 * SelectFilterNoBoundReasonList, and the index it returns is applied through the adapter's filter,
 * which then updates the title count.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaStatOrderType;
import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SignQueryParams;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计 未绑定签到明细
 */
public class WorkattendanceNoBoundReasonList extends BaseReasonListActivity{
    private final String    simpleName     = WorkattendanceNoBoundReasonList.class.getSimpleName();
    /**
     * Server id and day from the intent; both are -1 when the extras are absent.
     */
    private long            serverId;
    private long            date;
    /**
     * Count shown in the title: taken from the intent at first, then replaced by the number of
     * rows after a refresh.
     */
    private int             workNum;
    private int             workIndex;
    /**
     * Positions handed to the adapter before each data update.
     */
    private ArrayList<WaPosition> moreAddressList;

    /**
     * Passed to adapter.buildFilterList when the filter screen is opened; stays WA_BEGIN_WORK
     * unless the intent carries "worktype".
     */
    private int             workType = PB_WaType.WA_BEGIN_WORK.ordinal();

    private boolean         isTwice;

    /**
     * Each flag is set before its request and cleared only in its result handler, so calls made
     * while a response is pending return at once.
     */
    private boolean boundLoading          = false;    // 是否正在刷新
    private boolean unboundLoading        = false;    // 是否正在加载更多

    /**
     * Holds at most one group id, and stays empty when no positive "gid" extra is given.
     */
    private List<Long>      gidList        = new ArrayList<Long>();

    private boolean           fromRecord           = false;

    @Override
    protected void initContent() {
        // Passed unchanged to every loadSignData call.
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted,false);
        initViews();
        showLoading(R.string.load_now);
        onLoadMore();

    }

    @Override
    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this,
                this, this, R.string.attendance_deviation,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.filter);
    }

    @Override
    protected void initViews(){
        super.initViews();
        // A missing extra gives -1, so ids of 0 or below are never added.
        long gid = getIntent().getLongExtra("gid", -1);
        if(gid > 0) {
            gidList.add(gid);
        }
        if(getIntent().hasExtra("worktype")){
            workType = getIntent().getIntExtra("worktype", PB_WaType.WA_BEGIN_WORK.ordinal());
        }

        // signType is inherited; AttendanceUtils.getSignQueryParams maps it to the waType and sign
        // key used by both request methods.
        signType = getIntent().getIntExtra("extra_workattendance_data", 0);
        workIndex = getIntent().getIntExtra("wrk_index", 0);
        workNum = getIntent().getIntExtra("wrk_num", 0);
        moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");
        // Shows the count passed in before any data arrives, e.g. wrk_num 5 gives "(5)" after the
        // unbound label.
        showUnboundCount(workNum);
        serverId = getIntent().getLongExtra("serverid", -1);
        date = getIntent().getLongExtra("date", -1);
        locationKey = getIntent().getStringExtra("original_address");
        isTwice = getIntent().getBooleanExtra("is_twice", false);
        // Pull-up loading is switched off, so the list is fetched as a single page.
        pullListView.setHasMoreData(false);
        pullListView.setPullLoadEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // No adapter means the rows are not ready, so the filter list cannot be built yet.
                if(adapter == null){
                    showToastById(R.string.data_load_unfinish);
                    return;
                }
                Intent it = new Intent(this, SelectFilterNoBoundReasonList.class);
                // Sends the current filter index so the filter screen can mark it; the chosen
                // index comes back in onActivityResult.
                it.putExtra("select_index", checkDiffFlag);
                it.putParcelableArrayListExtra("select_list_data", adapter.buildFilterList(workType));
                startActivityForResult(it, 0);
                break;
        }
    }

    @Override
    protected void onRefreshData() {
        // 当前正在刷新
        if(boundLoading) {
            return;
        }
        boundLoading = true;
        // 未绑定流的考勤数据
        SignQueryParams queryParams = AttendanceUtils.getSignQueryParams(signType);
        PB_WaType wa_type = queryParams.waType;
        PB_WaStatSignKey pb_wa_stat_sign_key = queryParams.signKey;

        // 未绑定流
        pb_wa_stat_sign_key.bound_type = PB_WaSignBoundType.WA_BOUND_INVALID;
        // order_id 0 asks for records from the start, unlike onLoadMore, which uses the last row's
        // time as a cursor.
        pb_wa_stat_sign_key.count = 0;
        pb_wa_stat_sign_key.order_type = PB_WaStatOrderType.WA_CLOCK_WISE;
        pb_wa_stat_sign_key.order_id = 0l;
        pb_wa_stat_sign_key.index = workIndex;

        AttendanceDataLoader.loadSignData(serverId, date, gidList, wa_type,pb_wa_stat_sign_key,null,fromRecord,
                new Callback(){
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        onRefreshResult((Callback.CallbackInfo<WorkAttendanceSumSignResponse>)info);
                    }
                });
    }

    /**
     * 刷新标题栏条目数
     */
    private void showUnboundCount(int count) {
        // For count 3 the title reads the unbound label followed by "(3)".
        String str = "(" + count + ")";
        setTitleText(getResources().getString(R.string.sign_unbound) + str);
    }

    protected void setTitleText(String str){
        // Does nothing while the title bar or its centre view is null.
        if(titleBar != null){
            TextView titleText = (TextView)titleBar.getCenterView();

            if(titleText != null){
                titleText.setText(str);
            }
        }
    }

    @Override
    protected void onLoadMore() {
        // 当前正在加载
        if(unboundLoading) {
            return;
        }
        unboundLoading = true;
        // 未绑定流的考勤数据
        final SignQueryParams queryParams = AttendanceUtils.getSignQueryParams(signType);
        PB_WaType wa_type = queryParams.waType;
        PB_WaStatSignKey pb_wa_stat_sign_key = queryParams.signKey;

        // 未绑定流
        pb_wa_stat_sign_key.bound_type = PB_WaSignBoundType.WA_BOUND_INVALID;
        // Local cursor that hides the date field; the day itself is passed below as this.date.
        long date = 0l;
        // With an empty or null list the cursor stays 0, so the first call from initContent reads
        // from the beginning.
        if(adapter.getDataList() != null && adapter.getDataList().size() > 0){
            WorkAttendanceSumSignResponse item = (WorkAttendanceSumSignResponse) adapter.getDataList().get(adapter.getDataList().size() - 1);
            date = item.recordTime;
        }
        pb_wa_stat_sign_key.count = 0;
        pb_wa_stat_sign_key.order_type = PB_WaStatOrderType.WA_CLOCK_WISE;
        pb_wa_stat_sign_key.order_id = date;
        pb_wa_stat_sign_key.index = workIndex;

        // this.date is the day from the intent, while the cursor travels in order_id.
        AttendanceDataLoader.loadSignData(serverId, this.date,gidList, wa_type, pb_wa_stat_sign_key, null, fromRecord, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                onLoadMoreResult((Callback.CallbackInfo<WorkAttendanceSumSignResponse>) info);
            }
        });
    }

    private void onLoadMoreResult(final Callback.CallbackInfo<WorkAttendanceSumSignResponse> info) {
        // The loader callback may arrive off the main thread, so all view work is posted to the UI
        // thread.
        ActivityUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                onRefresh();
                pullListView.onPullUpRefreshComplete();
                // On error a confirm dialog offers a retry, which runs 200 ms after the tap with
                // the loading view shown again.
                if (info.error) {
                    showConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showLoading(R.string.load_now);
                                    onLoadMore();
                                }
                            }, 200);
                        }
                    });
                } else {
                    hideRetryView();
                    ArrayList<WorkAttendanceSumSignResponse> list = (ArrayList<WorkAttendanceSumSignResponse>) info.dataList;
                    // New rows are added after the existing ones; nothing is replaced.
                    adapter.appendData(list);
                    adapter.setPositions(moreAddressList);
                    adapter.notifyDataSetChanged();
                    pullListView.setHasMoreData(false);
                    pullListView.setPullLoadEnabled(false);

                }


                // Cleared after either branch, so the retry scheduled from the dialog is not
                // blocked by the guard.
                unboundLoading = false;
            }
        });
    }


    // 下拉刷新结果
    private void onRefreshResult(final Callback.CallbackInfo<WorkAttendanceSumSignResponse> info) {

        ActivityUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                pullListView.setLastUpdatedNow();
                pullListView.setPullRefreshEnabled(true);

                if (info.error) {
                    Toast.makeText(WorkattendanceNoBoundReasonList.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The refreshed rows are unfiltered, so the filter index goes back to 0.
                    checkDiffFlag = 0;
                    ArrayList<WorkAttendanceSumSignResponse> list = (ArrayList<WorkAttendanceSumSignResponse>) info.dataList;

                    // A null list counts as 0 rows.
                    workNum = (list == null ? 0 : list.size());
                    showUnboundCount(workNum);
                    adapter.setPositions(moreAddressList);
                    adapter.setData(list);

                    adapter.notifyDataSetChanged();
                }
                pullListView.onPullDownRefreshComplete();
                // Cleared on success and on error alike, so the next pull can start.
                boundLoading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with RESULT_OK and a "select_index" extra changes the filter; the request
        // code is not checked.
        if (resultCode == RESULT_OK && data!=null && data.hasExtra("select_index")) {
            checkDiffFlag = data.getIntExtra("select_index", 0);

            // The listener is set before filtering starts, so once filtering finishes the title
            // shows the filtered count and the empty view appears at zero; the index is passed as
            // text, e.g. 2 becomes "2".
            adapter.getFilter().setOnFilterCompleteListener(new BaseReasonListActivity.OnFilterCompleteListener() {
                @Override
                public void onFilterComplete() {
                    int count = adapter.getCount();
                    showUnboundCount(count);
                    if(count == 0){
                        showEmptyView();
                    } else{
                        hideEmptyView();
                    }
                }
            });
            // 使用显示关键字过滤
            adapter.getFilter().filter(checkDiffFlag + "");
        }
    }
}
