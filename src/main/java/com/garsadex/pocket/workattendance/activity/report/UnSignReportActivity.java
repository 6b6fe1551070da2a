/*
 * Shows a list of missed attendance sign-ins built from data passed in the launching Intent.
 * initViews takes either a report's list of time indexes or a list of sign-summary responses and
 * turns them into PersonNotSignDetail rows. It hands these rows to the inner ReportAdapter, which
 * sorts them and labels each row with its date and weekday. Where the neighbouring rows allow, the
 * adapter also adds a morning or afternoon tag. The title shows a count taken from the same
 * extras, and the left title button closes the screen.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.PersonNotSignDetail;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UnSignReportActivity extends BaseFragmentActivity implements
        android.view.View.OnClickListener {
    private ListView listView;
    private TextView tryLoadView;
    private boolean fromRecord = false;
    private boolean isHistory = false;
    ArrayList<WorkAttendanceSumSignResponse> dataList = null;
    private PersonReportTypeData reportData;
    private ReportAdapter adapter;
    /**
     * Rows built in initViews and cleared before refilling, so a second call does not duplicate
     * entries; the adapter copies them into its own list, so later changes here do not reach the
     * ListView.
     */
    private List<PersonNotSignDetail> details = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        isHistory = getIntent().getBooleanExtra("extra_history", false);
        setContentView(R.layout.activity_work_unsign_report);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.pull);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        TitleBar bar = TitleBar.create(this, this, this, this, R.string.attendance_month_report, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        // 获取传递过来的月报数据
        reportData = getIntent().getParcelableExtra("month_report");
        dataList = getIntent().getParcelableArrayListExtra("wrk_extra_data_list");
        // The screen closes with a toast only when neither source is usable, meaning no report
        // types and no response list; if reportData exists but its types are null, the response
        // list is used instead.
        if (reportData == null || reportData.types == null) {
            if (dataList == null) {
                showToastById(R.string.data_error);
                finish();
                return;
            }
        }
        this.details.clear();
        // Report types take precedence over the response list; each type value becomes the
        // sortIndex of an otherwise new detail, so those rows carry no other data from the report.
        if (reportData != null && reportData.types != null) {
            for (Integer i : reportData.types) {
                PersonNotSignDetail detail = new PersonNotSignDetail();
                detail.sortIndex = i;
                details.add(detail);
            }
        } else if (dataList != null) {
            for (WorkAttendanceSumSignResponse response : dataList) {
                PersonNotSignDetail detail = response.notSignDetail;
                // Responses without a notSignDetail are skipped, so the row count can be lower
                // than dataList.size().
                if (detail != null) {
                    details.add(detail);
                }
            }
        }
        adapter = new ReportAdapter(this);
        adapter.addDetails(details);
        listView.setAdapter(adapter);
        // An extra value of 3 picks the on-work title string; any other value, including the
        // default 0, picks the off-work one. The formatted count is reportData.normalCount
        // whenever reportData is non-null, else the response list size, else 0.
        int type = getIntent().getIntExtra("extra_workattendance_data", 0);
        bar.setCenterText(getString(type == 3 ? R.string.on_wrk_unsign : R.string.off_wrk_unsign,
                reportData != null ? reportData.normalCount :
                        dataList != null ? dataList.size() : 0));
        // With no rows the list stays empty and the try_load view is made visible.
        if ((details == null || details.size() == 0) && tryLoadView != null) {
            tryLoadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the title bar's left button is handled, and it closes the screen.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds its own sorted copy of the rows; getView looks at the rows just before and after a
     * position, so every label depends on the sorted order.
     */
    private class ReportAdapter extends BaseAdapter {
        private List<PersonNotSignDetail> details = new ArrayList<PersonNotSignDetail>();
        private LayoutInflater inflater;

        public ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null or empty input is ignored without a refresh; otherwise rows are appended and the
         * whole list is re-sorted by PersonNotSignDetail's natural order, so repeated calls merge
         * rather than append at the end.
         */
        public void addDetails(List<PersonNotSignDetail> addDetail) {
            if (addDetail == null || addDetail.size() == 0) {
                return;
            }
            this.details.addAll(addDetail);
            // 按时间先后顺序重新排序
            Collections.sort(this.details);
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return details.size();
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled row views through the ReportViewHolder kept in the view tag.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder holder = null;
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = inflater.inflate(R.layout.extra_report_item, null);
                holder.lineView = convertView.findViewById(R.id.extra_line);
                holder.timeView = (TextView) convertView.findViewById(R.id.extra_time);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            PersonNotSignDetail detail = details.get(position);
            // weekStr starts as two spaces and gets the weekday name appended; if anything in the
            // try block throws, the row still shows the date followed by just those spaces.
            String amOrPm = "";
            String weekStr = "  ";
            try {
                long time = 0L;
                time = TimeUtils.toMillis(detail.sortIndex);
                weekStr += TimeUtils.formatTime(time, "EEEE");
                PersonNotSignDetail amNot = null;
                // amNot is the previous row and pmNot the next row in sorted order; each is null
                // at its end of the list.
                if (position > 0) amNot = details.get(position - 1);

                PersonNotSignDetail pmNot = null;
                if (position < details.size() - 1) pmNot = details.get(position + 1);

                Date curDate = new Date(time);
                if (amNot != null) {
                    time = TimeUtils.toMillis(amNot.sortIndex);
                    Date tmpDate = new Date(time);
                    // Two rows count as the same day here when their Date.getMonth and Date.getDay
                    // values match.
                    if (tmpDate.getMonth() == curDate.getMonth() && tmpDate.getDay() == curDate.getDay()) {
                        // A previous same-day row with countF 0 followed by this row with countF 1
                        // tags this row as afternoon; the assignment after the try block would set
                        // afternoon for countF 1 anyway.
                        if (amNot.countF == 0 && detail.countF == 1) {
                            amOrPm = " " + getString(R.string.afternoon);
                        }
                    }
                }
                if (pmNot != null) {
                    time = TimeUtils.toMillis(pmNot.sortIndex);
                    Date tmpDate = new Date(time);
                    if (tmpDate.getMonth() == curDate.getMonth() && tmpDate.getDay() == curDate.getDay()) {
                        // This row gets the morning tag when its countF is 0 and the next same-day
                        // row has countF 1.
                        if (pmNot.countF == 1 && detail.countF == 0) {
                            amOrPm = " " + getString(R.string.morning);
                        }
                    } else if (position + 2 < details.size()){
                        PersonNotSignDetail amNotNext = details.get(position + 2);
                        if (amNotNext != null) {
                            time = TimeUtils.toMillis(amNotNext.sortIndex);
                            tmpDate = new Date(time);
                            if (tmpDate.getMonth() == curDate.getMonth() && tmpDate.getDay() == curDate.getDay()) {
                                if (pmNot.countF == 1 && detail.countF == 0) {
                                    amOrPm = " " + getString(R.string.morning);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any row with countF 1 is always tagged afternoon, overriding the neighbour result;
            // other rows keep the morning tag or none.
            amOrPm = detail.countF == 1 ? " " + getString(R.string.afternoon) : amOrPm;
            // 时间格式为某月某日上／下午
            holder.timeView.setText(AttendanceUtils.formatDate(detail.sortIndex) + weekStr + amOrPm);
            return convertView;
        }
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; set as the row view's tag in
     * getView.
     */
    public class ReportViewHolder {
        public View lineView;
        public TextView timeView;
    }
}
