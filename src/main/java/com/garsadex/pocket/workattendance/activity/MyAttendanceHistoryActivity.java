/*
 * Lists the current contact's past attendance dates 15 at a time, with a month header above the
 * first row of each month. initContent builds the title bar and list, switches paging to
 * scroll-triggered loading and fetches the first page. loadMore asks for the page after the last
 * date shown, and the loading flag keeps one request running at a time. Each answer is posted to
 * the UI thread: showRecords appends a page and decides whether more exist, while an error shows a
 * retry text if nothing is listed. Tapping a date opens its detail screen, and tapping a month
 * header opens that month's summary.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.pojo.MyHisDate;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.List;

public class MyAttendanceHistoryActivity extends BaseRecordActivity {

    @Override
    protected void initContent() {
        try {
            initTitleBar();
            initPullList();

            // 初始化数据
            pullListView.setHasMoreData(false);
            pullListView.setPullLoadEnabled(false);
            pullListView.setScrollLoadEnabled(true);

            showLoading(R.string.load_now);
            // 加载
            loadMore();

        } catch (Exception e) {
            // Any exception during setup is only printed, leaving the screen as far as setup got.
            e.printStackTrace();
        }
    }

    @Override
    protected void loadMore() {
        // A second call while a request is out is dropped; loading is cleared again in showRecords
        // or onError.
        if (loading)
            return;

        loading = true;

        // The cursor is the startDate of the last listed record, or 0 for the first page; 15 is
        // the page size that showRecords checks against.
        long lastMyHisDateStamp = adapter.getCount() > 0 ? ((MyHisDate) adapter.getRecords().get(
                adapter.getCount() - 1)).startDate : 0;
        // The contact's activeTime is sent too, or 0 when there is no current contact.
        WorkAttendanceRequests.loadHisDates(lastMyHisDateStamp, 15,
                MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication
                        .getInstance2().getCurrentContact().activeTime : 0,
                new LoadCallback<List<MyHisDate>>() {

                    @Override
                    public void onSuccess(final List<MyHisDate> result) {
                        // If the screen is closing, the result is dropped without touching any
                        // views.
                        if (isFinishing() || isActivityDestroyed())
                            return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                                showRecords(result);
                            }
                        });
                    }

                    @Override
                    public void onError(int errCode, final String msg) {
                        if (isFinishing() || isActivityDestroyed())
                            return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                                loading = false;
                                pullListView.onPullUpRefreshComplete();
                                // The retry text replaces the list only when nothing has loaded
                                // yet; with rows already shown, a failed page just ends the
                                // pull-up.
                                if (adapter.getCount() == 0) {
                                    tryLoadView.setVisibility(View.VISIBLE);
                                    tryLoadView.setText(R.string.touch_the_screen_to_retry);
                                    tryLoadView.setEnabled(true);
                                    pullListView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
    }

    private void showRecords(List result) {
        // 显示加载结果
        loading = false;
        pullListView.onPullUpRefreshComplete();

        // The empty state appears only when the list had nothing and this page adds nothing, and
        // it is disabled so it can't be tapped to retry.
        if (adapter.getCount() == 0 && (result == null || result.size() == 0)) {
            tryLoadView.setVisibility(View.VISIBLE);
            tryLoadView.setText(R.string.no_his_workattendance_date);
            tryLoadView.setEnabled(false);
            pullListView.setVisibility(View.GONE);
        } else {
            tryLoadView.setVisibility(View.GONE);
            pullListView.setVisibility(View.VISIBLE);
        }

        // A null result adds nothing and marks that there is no more data.
        if (null == result) {
            pullListView.setHasMoreData(false);
            pullListView.setScrollLoadEnabled(true);
        } else {
            // A short page is taken as the last one: a page of 7 rows ends paging, while a page of
            // exactly 15 keeps scroll loading on for another request.
            if (result.size() < 15) {
                pullListView.setHasMoreData(false);
                pullListView.setScrollLoadEnabled(false);
            } else {
                pullListView.setScrollLoadEnabled(true);
            }

            adapter.addRecords(result);
            adapter.notifyDataSetChanged();
        }
    }

    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.my_attendance_history_title,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.export);
        titleBar.hideAllRightItems();
    }

    @Override
    protected void initPullList() {
        super.initPullList();
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: a new view builds its holder once and stores it as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.workattendance_record_item, null);
            holder.dateLayout = (TextImageNormalForm) convertView.findViewById(R.id.date_layout);
            holder.monthLayout = (RelativeLayout) convertView.findViewById(R.id.month_layout);
            holder.monthText = (TextView) convertView.findViewById(R.id.month_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyHisDate record = (MyHisDate) records.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(TimeUtils.toMillis(record.startDate));
        int recordYear = cal.get(Calendar.YEAR);
        // Dates in the current year leave the year out of the row title.
        String title = year == recordYear ? TimeUtils.formatTime(
                TimeUtils.toMillis(record.startDate),
                getString(R.string.month_day_week)) : TimeUtils.formatTime(
                TimeUtils.toMillis(record.startDate),
                getString(R.string.year_month_day_week));

        String monthString = formatMonth(record.startDate);

        String lastItemMonth;
        // A header shows when this row's month differs from the row above, and the first row is
        // compared with serverTime's month. So the first row gets a header only when it isn't in
        // the current month, and two rows from the same month share one header.
        if (position > 0) {
            MyHisDate last = (MyHisDate) records.get(position - 1);
            lastItemMonth = formatMonth(position == 0 ? serverTime : last.startDate);
        } else {
            lastItemMonth = formatMonth(serverTime);
        }

        // 显示月份的头
        if (!lastItemMonth.equals(monthString)) {
            holder.monthLayout.setVisibility(View.VISIBLE);
            // The header uses the year-and-month form for other years and the month form
            // otherwise.
            holder.monthText.setText(getString(R.string.attendance_report,
                    year != recordYear ? formatYear(record.startDate) : monthString));
        } else {
            holder.monthLayout.setVisibility(View.GONE);
        }
        holder.dateLayout.setName(title);
        // The position is kept in the tags so the shared click handlers find the right record even
        // after the view is reused.
        holder.dateLayout.setTag(Integer.valueOf(position));
        holder.monthLayout.setTag(Integer.valueOf(position));

        holder.monthLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof Integer) {
                    int index = (Integer) tag;
                    // This bounds check skips a tag whose position is past the end of the list.
                    if (index < adapter.getRecords().size()) {
                        Intent intent = new Intent(v.getContext(),
                                MyAttendanceHistorySummaryActivity.class);
                        MyHisDate date = (MyHisDate) adapter.getRecords().get(index);
                        // The record's startDate is sent as date and its endDate as serverid, the
                        // same for both the summary and the detail screens.
                        intent.putExtra("date", date.startDate);
                        intent.putExtra("serverid", date.endDate);
                        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
                        startActivity(intent);
                    }
                }
            }
        });
        // 点击跳转到该日的考勤详情
        holder.dateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof Integer))
                    return;

                int index = (Integer) tag;
                if (index >= adapter.getRecords().size())
                    return;

                MyHisDate date = (MyHisDate) adapter.getRecords().get(index);
                Intent intent = new Intent(v.getContext(),
                        MyAttendanceHistoryDetailActivity.class);
                intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
                intent.putExtra("date", date.startDate);
                intent.putExtra("serverid", date.endDate);
                startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.try_load:
            showLoading(R.string.load_now);
            tryLoadView.setVisibility(View.GONE);
            // Loading is shown at once, and the request follows 200 ms later through handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            }, 200);
            break;
        default:
            break;
        }
    }
}
