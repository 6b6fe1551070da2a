/*
 * Shows a pageable list of attendance-analysis dates and opens a detail screen for the tapped
 * date. initContent builds the plugin and the pull list, then loadData calls
 * AttendanceRequest.requestDateList off the main thread and applies the response on the UI thread,
 * adding dates to the inherited records and adapter. The cursor field holds the paging state: 0
 * means a fresh first page, and any other value is the last listed date. clickedDates is shared by
 * the response handler, which fills it from the server, and the item views, which grey out any
 * date found in it.
 */
package com.garsadex.pocket.subscribe.func.attendance_analysis;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_WaDaDateListRsp;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.AttendanceAnalysisDetailActivity;
import com.garsadex.pocket.workattendance.activity.BaseRecordActivity;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤分析日期列表界面
 */
public class AttendanceAnalysisActivity extends BaseRecordActivity {

    /**
     * Dates already opened, either reported by the server in click_dates or tapped in this
     * session; it is emptied whenever a first page (cursor 0) arrives.
     */
    private List<Long> clickedDates = new ArrayList<Long>();  //已点击过的日期

    /**
     * Paging cursor sent with each request; 0 asks for the first page and makes the response
     * replace the list, and any other value is the last date already shown.
     */
    private long cursor = 0;
    private SubscribeFuncMainPlugin plugin;

    @Override
    protected void initContent() {
        //处理来自plugin跳转
        initPlugin();
        initPullList(); // 初始化PullListView
        // Clears any error text before the first request so the retry or empty view starts blank.
        showError("");
        loadMore();
    }

    //跳转plugin
    private void initPlugin() {
        plugin = new SubscribeFuncMainPlugin(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        // plugin is created in initContent, so this assumes initContent ran before the activity is
        // destroyed; otherwise this line throws.
        plugin.shutdownExecutor();
        super.onDestroy();
    }

    @Override
    protected void initPullList() {
        super.initPullList();
        initRefresh();
    }

    @Override
    protected void loadMore() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_load:
                showError("");
                // Hides the retry view; showList makes the list visible again once data arrives.
                tryLoadView.setVisibility(View.GONE);
                loadMore();
                break;
        }
    }

    // PullList  子项创建
    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        // A holder is built on every call but kept only when a new row is inflated; recycled rows
        // use the holder stored in their tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.workattendance_record_item,
                    null);
            holder.dateLayout = (TextImageNormalForm) convertView.findViewById(R.id.date_layout);
            holder.monthLayout = (RelativeLayout) convertView.findViewById(R.id.month_layout);
            holder.monthText = (TextView) convertView.findViewById(R.id.month_txt);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.root_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //已点击过的日期显示为灰字
        if (clickedDates.contains(records.get(position))) {
            holder.dateLayout.setNameTextColor(getResources().getColor(R.color.gray_text));
        } else {
            holder.dateLayout.setNameTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
        }
        String formatDate = formatDate(position);
        holder.dateLayout.setRequiredMark(false);
        holder.dateLayout.setName(formatDate);
        // The click greys the tapped row at once and records the date in clickedDates, so the row
        // stays grey if it is rebound before the next first-page load.
        holder.dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextImageNormalForm) v).setNameTextColor(getResources().getColor(R.color.gray_text));
                Intent intent = new Intent(AttendanceAnalysisActivity.this,
                        AttendanceAnalysisDetailActivity.class);
                // The date is sent as a Long extra under "date"; records holds boxed values, so
                // the cast selects the long overload.
                intent.putExtra("date", (Long) records.get(position));
                clickedDates.add((Long) records.get(position));
                startActivity(intent);
            }
        });
        return convertView;
    }

    private void initRefresh() {
        pullListView.setPullRefreshEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging from 0, so the response clears records and
                // clickedDates and re-enables loading more.
                cursor = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 以当前列表最后一条记录作为游标
                if (adapter.getCount() > 0) {
                    // Example: if the adapter shows 15 dates, the 15th date becomes the cursor for
                    // the next page; with an empty adapter the cursor keeps its previous value.
                    cursor = (Long) adapter.getDataList().get(adapter.getCount() - 1);
                }
                loadData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Asks for at most 15 dates after the cursor; the callback may arrive on another
                // thread, so all view work is posted to the UI thread.
                AttendanceRequest.requestDateList(cursor, 15, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        ActivityUtils.runOnUiThread(AttendanceAnalysisActivity.this, new Runnable() {
                            public void run() {
                                // Drops the response if the screen is closing or gone, so the
                                // views of a destroyed activity are not touched.
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                // Both refresh indicators are stopped whatever the outcome, so a
                                // failed request does not leave a spinner running.
                                AttendanceAnalysisActivity.this.onRefresh();
                                pullListView.onPullDownRefreshComplete();
                                pullListView.onPullUpRefreshComplete();

                                if (info.error) {
                                    // 显示点击重试按钮
                                    showRetry();
                                } else {

                                    // Only a first-page response resets state; it also turns
                                    // load-more back on after an earlier short page turned it off.
                                    if (cursor == 0) {
                                        records.clear();
                                        clickedDates.clear();
                                        pullListView.setHasMoreData(true);
                                        pullListView.setPullLoadEnabled(true);
                                    }

                                    PB_WaDaDateListRsp rsp = (PB_WaDaDateListRsp) info.data;
                                    List<Long> dates = rsp.dates;
                                    List<Long> click_dates = rsp.click_dates;

                                    if(CollectionUtils.isNotEmpty(click_dates))
                                        clickedDates.addAll(click_dates);  //已点击过的日期


                                    if (CollectionUtils.isNotEmpty(dates)) {
                                        // 显示列表,如果日期返回个数小于请求个数，则表示没有更多数据可以加载
                                        showList();
                                        // A short page ends paging only after the first page.
                                        // Example: with a cursor set and 9 dates returned (9 <
                                        // 15), pull-up is disabled, but a first page of 9 leaves
                                        // it enabled.
                                        if (cursor != 0 && dates.size() < 15) {
                                            pullListView.setHasMoreData(false);
                                            pullListView.setPullLoadEnabled(false);
                                        }

                                        // The adapter takes a List<Object>, so the Long dates are
                                        // copied into a new list first.
                                        List<Object> objects = new ArrayList<Object>();
                                        objects.addAll(dates);
                                        // 列表显示
                                        adapter.addRecords(objects);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page shows the "no data" view only on the first
                                        // page; an empty later page leaves the list as it is.
                                        if (cursor <= 0){
                                            showEmpty();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });

                return null;
            }
        }.executeTask();
    }

    private void showRetry() {
        // The retry prompt replaces the list only when nothing is shown yet; if rows already
        // exist, a failed load keeps them visible.
        if (adapter.getCount() == 0) {
            tryLoadView.setVisibility(View.VISIBLE);
            tryLoadView.setText(R.string.touch_the_screen_to_retry);
            tryLoadView.setEnabled(true);
            pullListView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setText(R.string.no_data);
        // The empty view is disabled so tapping "no data" does not reach onClick and reload.
        tryLoadView.setEnabled(false);
        pullListView.setVisibility(View.GONE);
    }

    private void showList() {
        tryLoadView.setVisibility(View.GONE);
        pullListView.setVisibility(View.VISIBLE);
    }


    private String formatDate(int position) {
        // Dates in the current year use the month_day_week pattern; dates in other years use
        // year_month_day_week so the year is shown.
        return isSameYear((Long) records.get(position)) ? TimeUtils.formatTime((Long) records.get(position),
                getString(R.string.month_day_week), TimeUtils.getTimeZone()) : TimeUtils
                .formatTime((Long) records.get(position),
                        getString(R.string.year_month_day_week), TimeUtils.getTimeZone());
    }

    /**
     * 是否与当前时间同一年
     */
    public boolean isSameYear(long times) {
        // The current time comes from ApplicationUtils.getCurrentTime, and both calendars come
        // from TimeUtils.getCalendar, so the two years are read in the same calendar setup.
        // Example: a date from last December checked in January gives different YEAR values and
        // returns false.
        Calendar currentCalendar = TimeUtils.getCalendar();
        currentCalendar.setTimeInMillis(ApplicationUtils.getCurrentTime());
        Calendar otherCalendar = TimeUtils.getCalendar();
        otherCalendar.setTimeInMillis(times);
        return currentCalendar.get(Calendar.YEAR) == otherCalendar
                .get(Calendar.YEAR);
    }

}
