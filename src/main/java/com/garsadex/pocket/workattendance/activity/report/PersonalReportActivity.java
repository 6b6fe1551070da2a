/*
 * Shows one person's monthly attendance report: a header, then one block of counted rows per
 * sub-report. If the intent carries a "month_report" parcel, it is shown at once; otherwise
 * loadData fetches it with serverId, date, pid and the record flag. showReport switches between
 * three states: data, a disabled no-data or deleted text, and an enabled retry text. fillReport
 * picks the header's entry from the first sub-report. The adapter turns each other non-zero entry
 * into a row that opens a detail screen chosen by its reportCount, and the title's right button
 * shares the report as a statistics message.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.TransformMessageSender;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WaPersonReportRsp;
import com.garsadex.pocket.workattendance.net.WaPersonReportSubsRsp;
import com.garsadex.pocket.workattendance.wedgit.PersonalReportInfo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示个人的月报告
 */
public class PersonalReportActivity extends BaseReportActivity implements View.OnClickListener,
        PersonalReportInfo.ClickCallback {
    private ScrollView scrollView;
    private ListView listView;
    private PersonalReportAdapter adapter;
    private TextView tryLoadText;
    private TitleBar titleBar;
    private PersonalReportInfo reportInfo;
    /**
     * Shown in place of the row list when statusB is 0.
     */
    private View prefectImage;
    private View dataLayout;

    private long date;
    private long serverId;
    /**
     * Comes from the "month_report" extra, or from the loader when that extra is absent. While it
     * stays null, showReport shows only the status text.
     */
    private WaPersonReportRsp monthReport;
    /**
     * Set by fillReport to the first sub-report's entry whose reportCount is 5. It stays null if
     * there is none, and onClickCallback passes it on as-is.
     */
    private PersonReportTypeData typeData;

    /**
     * Read from the "pid" extra; MonthReportActivity fills it with the row's timestamp. It goes to
     * the loader, the share message and the detail screens.
     */
    private long pid;
    // 是否已经删除
    private boolean deleted = false;
    // 考勤记录
    private boolean fromRecord = false;

    private int workAttendanceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_report);
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        workAttendanceType = AutoSignConfig.getBoundStatus();

        // initViews must run first, because loadData depends on monthReport, serverId, date and
        // pid, which it reads from the intent.
        initViews();
        loadData();
    }

    private void initViews() {
        // The activity is registered as the header's click callback, which leads to
        // onClickCallback.
        reportInfo = new PersonalReportInfo(this, this);
        tryLoadText = (TextView) findViewById(R.id.try_load);

        scrollView = (ScrollView) findViewById(R.id.scroll);
        listView = (ListView) findViewById(android.R.id.list);
        prefectImage = findViewById(R.id.prefect_img);
        dataLayout = findViewById(R.id.data_layout);

        adapter = new PersonalReportAdapter(this);
        listView.setAdapter(adapter);

        tryLoadText.setOnClickListener(this);

        titleBar = TitleBar.create(this, this, this, this, R.string.attendance_month_personal, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.forward);
        titleBar.hideBottomLine();
        // The right (share) button stays hidden until a report is shown, and only then if
        // fromRecord is false.
        titleBar.hideRightItem(0);

        date = getIntent().getLongExtra("date", 0L);
        serverId = getIntent().getLongExtra("serverid", 0L);
        Parcelable report = getIntent().getParcelableExtra("month_report");
        monthReport = (WaPersonReportRsp) report;
        pid = getIntent().getLongExtra("pid", 0);

        listView.setAdapter(adapter);
    }

    private void loadData() {
        // A network load happens only when no report was handed in.
        if (monthReport == null) {
            showLoading(R.string.load_data);
            AttendanceDataLoader.loadPersonalReport(new Callback() {

                @SuppressWarnings("unchecked")
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    onRefresh();
                    ActivityUtils.runOnUiThread(PersonalReportActivity.this, new Runnable() {

                        @Override
                        public void run() {
                            boolean onSuccess = true;
                            if (info.error) {
                                onSuccess = false;
                                // A deleted-attendance error counts as success with monthReport
                                // still null. showReport then shows the disabled deleted text
                                // instead of a retry prompt, and the error toast is still shown.
                                if (info.errorCode == ErrorCodes.WORK_ATTENDANCE_DELETED) {
                                    deleted = true;
                                    onSuccess = true;
                                }
                                showToast(new ErrorMessages().resolveErrorString(PersonalReportActivity.this, info.errorCode));
                            } else {
                                monthReport = (WaPersonReportRsp) info.data;
                            }

                            showReport(onSuccess);
                        }
                    });
                }
            }, serverId, date, pid, fromRecord);
        } else {
            showReport(true);
        }
    }

    private void showReport(boolean onSuccess) {
        if (onSuccess) {
            if (monthReport != null) {
                // Passes 0, the value of View.VISIBLE, where the other two branches pass
                // View.GONE.
                reportInfo.setRootTag(0);

                reportInfo.getRootView().setFocusable(true);
                reportInfo.getRootView().setFocusableInTouchMode(true);
                reportInfo.getRootView().requestFocus();

                tryLoadText.setVisibility(View.GONE);
                adapter.addItems(monthReport.subReports);
                dataLayout.setVisibility(View.VISIBLE);
                // statusB decides between the row list (non-zero) and the prefect image (zero).
                listView.setVisibility(monthReport.statusB == 0 ? View.GONE : View.VISIBLE);

                prefectImage.setVisibility(monthReport.statusB == 0 ? View.VISIBLE : View.GONE);
                // statusA also controls the background here (white when 0, transparent otherwise).
                // In the adapter it controls the morning or afternoon label on each block's first
                // row.
                if (monthReport.statusA != 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                }
                listView
                        .setBackgroundColor(getResources().getColor(
                                monthReport.statusA == 0 ? com.jalnenix.pullrefresh.R.color.white : R.color.transparent));

                fillReport();
                if (fromRecord) {
                    titleBar.hideRightItem(0);
                } else {
                    titleBar.showRightItem(0);
                }
            } else {
                dataLayout.setVisibility(View.GONE);
                reportInfo.setRootTag(View.GONE);

                tryLoadText.setVisibility(View.VISIBLE);
                tryLoadText.setEnabled(false);
                tryLoadText.setText(deleted ? R.string.deleted_workattendance : R.string.no_month_date);

                titleBar.hideRightItem(0);
            }
        } else {
            dataLayout.setVisibility(View.GONE);
            reportInfo.setRootTag(View.GONE);

            tryLoadText.setVisibility(View.VISIBLE);
            tryLoadText.setEnabled(true);
            tryLoadText.setText(R.string.touch_the_screen_to_retry);

            titleBar.hideRightItem(0);
        }

        // Every state change ends scrolled to the top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Takes the header entry from the first sub-report only. Its list is sorted in place, so the
     * adapter later sees the same order. The loop does not break, so the last entry with
     * reportCount 5 wins, and the sub-report's reportType is copied into that entry's lateCount.
     * For example, entries {0, 5 with normalCount 3} give the header 3; with no such entry,
     * typeData stays null and the header gets 0.
     */
    private void fillReport() {
        if (monthReport != null) {
            if (monthReport.subReports != null && monthReport.subReports.size() > 0) {
                WaPersonReportSubsRsp subsRsp = monthReport.subReports.get(0);
                if (subsRsp != null && subsRsp.typeDataList != null) {
                    Collections.sort(subsRsp.typeDataList);
                    for (PersonReportTypeData data : subsRsp.typeDataList) {
                        if (data != null && data.reportCount == 5) {
                            typeData = data;
                            typeData.lateCount = subsRsp.reportType;
                        }
                    }
                }
            }

            reportInfo.bindPersonReport(imageCache, monthReport, typeData != null ? typeData.normalCount : 0, date);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;

        case R.id.view_title_right:
            share();
            break;

        // The retry text is enabled only in the failure branch, where monthReport is still null,
        // so loadData shows the loading state and fetches again.
        case R.id.try_load:
            tryLoadText.setVisibility(View.GONE);

            loadData();
            break;

        default:
            break;
        }
    }

    @Override
    public void onClickCallback() {
        Intent intent = new Intent(PersonalReportActivity.this, ReportOverTimeDetailSignActivity.class);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
        intent.putExtra("serverid", serverId);
        intent.putExtra("pid", pid);
        intent.putExtra("month_report", typeData);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a statistics message from date, pid and serverId with the "waPersonalMonthStatement"
     * type. The text uses the contact's name, or "" when the report or contact is missing, plus
     * the month formatted as "M月". It is sent through TransformMessageSender.
     */
    private void share() {
        ImJsonParser.ImStatistics statistics = new ImJsonParser.ImStatistics();
        statistics.date = date;
        statistics.personSid = this.pid;
        statistics.waSid = serverId;
        statistics.type = "waPersonalMonthStatement";
        statistics.content = getString(R.string.share_wrk_report,
                monthReport != null && monthReport.contact != null ? monthReport.contact.name : "",
                TimeUtils.formatTime(TimeUtils.toMillis(date), "M月"));
        TransformMessageSender.sendStatistics(PersonalReportActivity.this, statistics);
    }

    /**
     * Each item is one sub-report, drawn as a container that holds one row per entry shown.
     */
    private class PersonalReportAdapter extends BaseAdapter {

        private String[] typeNames;
        private List<WaPersonReportSubsRsp> items = new ArrayList<WaPersonReportSubsRsp>();

        private LayoutInflater inflater;

        public PersonalReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Display names are indexed by an entry's reportCount.
            typeNames = context.getResources().getStringArray(R.array.report_type);
        }

        /**
         * Null or empty lists are ignored. Unlike MonthReportAdapter, the items are not sorted
         * here.
         */
        private void addItems(List<WaPersonReportSubsRsp> reports) {
            if (reports != null && reports.size() > 0) {
                items.addAll(reports);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.report_container, null);
                holder.container = (LinearLayout) convertView.findViewById(R.id.container);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WaPersonReportSubsRsp item = items.get(position);
            // A recycled container still holds the previous item's rows, so they are cleared
            // before the rows are rebuilt.
            holder.container.removeAllViews();

            if (item != null && item.typeDataList != null) {
                int index = 0;
                Collections.sort(item.typeDataList);
                for (PersonReportTypeData data : item.typeDataList) {
                    // Entries with reportCount 5 are left out because fillReport shows them in the
                    // header. Entries with normalCount 0 or less are also left out, so index
                    // counts only rows that are shown.
                    if (data == null || data.reportCount == 5 || data.normalCount <= 0) {
                        continue;
                    }
                    View v = inflater.inflate(R.layout.persion_report_item, null);
                    TextImageNormalForm form = (TextImageNormalForm) v.findViewById(R.id.report_num);
                    TextView timeText = (TextView) v.findViewById(R.id.report_time);

                    // A name is set only when reportCount is a valid index into typeNames;
                    // otherwise the form keeps its inflated text. An unbound entry then replaces
                    // any name with sign_unbound.
                    if (data.reportCount > -1 && data.reportCount < typeNames.length) {
                        form.setName(typeNames[data.reportCount]);
                    }

                    if (data.reportCount == PB_WaPersonReportDetailType.WA_REPORT_BOUND_INVALID.ordinal()) {
                        form.setName(R.string.sign_unbound);
                    }

                    // Only the first shown row of a block gets a time label, and only when statusA
                    // is non-zero. A reportType of 0 gives "morning"; any other value gives
                    // "afternoon".
                    if (monthReport.statusA != 0 && index == 0) {
                        timeText.setVisibility(View.VISIBLE);
                        timeText.setText(getString(item.reportType == 0 ? R.string.morning : R.string.afternoon));
                    } else {
                        timeText.setVisibility(View.GONE);
                    }

                    // The sub-report's reportType is stored in the entry's lateCount, so detail
                    // screens receive it inside the "month_report" parcel.
                    data.lateCount = item.reportType;

                    // Every row except the first gets a divider above it.
                    form.showTopDivider(index != 0);
                    form.setValue(getString(R.string.num_time, data.normalCount));
                    holder.container.addView(v, holder.container.getChildCount());

                    // The entry goes on the row's tag, and the click listener reads it back,
                    // ignoring a tag that is missing or of the wrong type.
                    v.setTag(data);
                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            if (tag == null || !(tag instanceof PersonReportTypeData)) {
                                return;
                            }

                            PersonReportTypeData reportTypeData = (PersonReportTypeData) tag;
                            Intent intent = null;

                            // Routing by reportCount: 0 and 1 open ReportReasonList, 2 opens
                            // ReportOutSideDetailActivity, and 3 and 4 open UnSignReportActivity.
                            // Other values do something only if they match the unbound type.
                            switch (reportTypeData.reportCount) {
                            case 1:
                            case 0:

                                intent = new Intent(v.getContext(), ReportReasonList.class);
                                intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
                                intent.putExtra("month_report", reportTypeData);
                                intent.putExtra("pid", pid);
                                intent.putExtra("serverid", serverId);
                                // The screen type code is derived from reportCount: 0 maps to 1,
                                // and 1 maps to 5.
                                intent.putExtra("extra_workattendance_data", reportTypeData.reportCount != 0 ? 5 : 1);
                                intent.putExtra("wrk_num", reportTypeData.normalCount);
                                startActivity(intent);
                                break;

                            case 2:
                                intent = new Intent(v.getContext(), ReportOutSideDetailActivity.class);
                                intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
                                intent.putExtra("month_report", reportTypeData);
                                intent.putExtra("pid", pid);
                                intent.putExtra("serverid", serverId);
                                startActivity(intent);

                                break;

                            case 3:
                            case 4:

                                intent = new Intent(v.getContext(), UnSignReportActivity.class);
                                intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
                                intent.putExtra("month_report", reportTypeData);
                                intent.putExtra("serverid", serverId);
                                // The screen type code is derived from reportCount: 3 maps to 3,
                                // and 4 maps to 7.
                                intent.putExtra("extra_workattendance_data", reportTypeData.reportCount == 3 ? 3 : 7);
                                startActivity(intent);

                                break;

                            default:
                                if (reportTypeData.reportCount == PB_WaPersonReportDetailType.WA_REPORT_BOUND_INVALID
                                        .ordinal()) {
                                    // The code depends on the sub-report's reportType: 0 gives 9,
                                    // and any other value gives 10. It also marks the request as
                                    // coming from a personal report.
                                    int type = item.reportType == 0 ? 9 : 10;
                                    intent = new Intent(v.getContext(), ReportReasonList.class);
                                    intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
                                    intent.putExtra("month_report", reportTypeData);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("serverid", serverId);
                                    intent.putExtra("extra_workattendance_data", type);
                                    intent.putExtra("wrk_num", reportTypeData.normalCount);
                                    intent.putExtra("extra_is_person_report", true);
                                    startActivity(intent);
                                }
                                break;
                            }

                        }
                    });

                    index++;
                }

            }

            return convertView;
        }
    }

    /**
     * Holds the container that the item's rows are rebuilt into on each getView.
     */
    class ViewHolder {
        LinearLayout container;
    }

}
