/*
 * Shows one person's attendance sign records for a single deviation category, such as late
 * arrivals, early leaves, outside signs or unbound signs. onCreate takes the records from Intent
 * extras when they are present. Otherwise loadReportDetails requests them, using the month report
 * extra and a detail type mapped from the category code. showList hands the records to
 * ReasonAdapter, which sorts them by distance and binds each row: a caption, an optional tag, a
 * clickable location line, up to three thumbnails and a text line. The title-bar right button
 * opens a time chooser, and the select_index it returns changes how sign captions are worded.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.bitmapfun.BitmapLoaderBuilder;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.activity.WorkattendanceChooseShowTime;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaGetStdPosition;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Activity state is shared with the inner adapter: workAttendanceType, isHistory and selectIndex
 * all steer how each row's caption and tag are built.
 */
public class ReportReasonList extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = ReportReasonList.class.getSimpleName();

    /**
     * Value returned by the time chooser and sent back to it as its starting value. 0 makes sign
     * rows show the plain sign-on or sign-off caption with the time. Any other value shows the
     * late or early duration once the sign passes its reference time.
     */
    private int selectIndex = 0;

    private PullListView listView;
    private CusListView contentListView;
    private TextView retryView;
    private TitleBar titleBar;
    private ReasonAdapter adapter;
    /**
     * Read from "pid" with default 0, and sent along with serverId in the report-detail request.
     */
    private long personId;
    /**
     * Avatar loader. pictureLoader below loads the photo thumbnails and is the one paused in
     * onPause and resumed in onResume.
     */
    private BitmapLoader headLoader;
    private BitmapLoader pictureLoader;

    private PersonReportTypeData monthReport;
    private List<WorkAttendanceSumSignResponse> signList;
    /**
     * Category code from the Intent. It picks the title, the detail type sent to the request,
     * whether the row tag shows (only 9 and 10), and the sign type passed to the map.
     */
    private int workAttendanceType;
    private AttendanceCategory outsideType;
    /**
     * Read from "serverid" with default -1 and passed first to the report-detail request.
     */
    private long serverId;
    /**
     * Only passed through to AttendanceDataLoader.loadReportDetail.
     */
    private boolean isFromRecord = false;
    private boolean isPersonReport = false;
    /**
     * When true, each row's caption is prefixed with a morning or afternoon label worked out from
     * neighbouring rows.
     */
    private boolean isHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.garsadex.procuratorate.R.layout.activity_attendance_outside_list);

        // These flags are read before initViews, because initViews and loadReportDetails consult them.
        isFromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        isPersonReport = getIntent().getBooleanExtra("extra_is_person_report", false);
        isHistory = getIntent().getBooleanExtra("extra_history", false);
        // A non-empty list here replaces the signList that initViews read from "wrk_extra". If
        // this list is empty, that earlier value is kept, even when it is null.
        ArrayList<WorkAttendanceSumSignResponse> datas = getIntent().getParcelableArrayListExtra("wrk_extra_data_list");
        initViews();
        // initViews calls finish() when both month_report and wrk_extra are absent. Returning here
        // keeps loadReportDetails from running with a null monthReport.
        if (isFinishing()) {
            return;
        }
        // With no "wrk_extra_data_list", loadReportDetails either shows the "wrk_extra" records or
        // requests them. With the list present, the rows are shown straight away and no request is
        // made.
        if (datas == null) {
            loadReportDetails();
        } else {
            if (datas != null && datas.size() > 0) {
                signList = new ArrayList<WorkAttendanceSumSignResponse>();
                signList.addAll(datas);
            }
            showList(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Thumbnail loading runs only while the screen is in the foreground. onPause sets it
        // paused again.
        pictureLoader.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pictureLoader.setPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // The back image is placed on the left and the time-switch image on the right. Their
        // clicks reach onClick as view_title_left and view_title_right.
        titleBar = TitleBar.create(this, this, this, this,
                com.garsadex.procuratorate.R.string.attendance_deviation, this, ImageButton.class, com.garsadex.procuratorate.R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, ImageButton.class, com.garsadex.procuratorate.R.drawable.time_switch);

        listView = (PullListView) findViewById(com.garsadex.procuratorate.R.id.pull);
        contentListView = (CusListView) listView.getRefreshableView();
        retryView = (TextView) findViewById(com.garsadex.procuratorate.R.id.try_load);
        adapter = new ReasonAdapter(this);
        contentListView.setAdapter(adapter);
        // Pull refresh, pull load and scroll load are all switched off, so the list is filled once
        // from the Intent data or a single request.
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(false);

        // 初始化图片加载器
        headLoader = new BitmapLoaderBuilder(this).build();
        headLoader.setPaused(false);

        retryView.setOnClickListener(this);

        // 图片加载器
        BitmapLoaderBuilder loaderBuild = new BitmapLoaderBuilder(this, true);
        loaderBuild.setLoadingImageForActivity(this);
        pictureLoader = loaderBuild.build();
        // Placeholder shown while a thumbnail is still loading.
        pictureLoader.setLoadingResource(com.garsadex.procuratorate.R.drawable.default_image);
        pictureLoader.setUseDefaultImages(false);

        serverId = getIntent().getLongExtra("serverid", -1);
        personId = getIntent().getLongExtra("pid", 0);
        workAttendanceType = getIntent().getIntExtra("extra_workattendance_data", 0);
        serverId = getIntent().getLongExtra("serverid", -1);

        // Count suffix for some titles. For example, wrk_num 3 gives "(3)", while 0 or a negative
        // count leaves it empty.
        String timeStr = "";
        int num = getIntent().getIntExtra("wrk_num", 0);
        if (num > 0) {
            timeStr += "(" + num + ")";
        }
        outsideType = AttendanceUtils.parseOutSideMode(getIntent().getStringExtra("out_side"));
        // The right item is hidden by default and shown again only for categories 1 and 5, so only
        // those screens offer the time chooser.
        titleBar.hideRightItem(0);
        // For example, category 1 with wrk_num 4 formats late_for_onwork_num with "4". Categories
        // 9 and 10 append "(4)" to sign_unbound. Categories 2 and 6 index the out_side string
        // array by outsideType's ordinal, so that array needs an entry for each value
        // parseOutSideMode can return. Any other code keeps the default title.
        switch (workAttendanceType) {
            case 2:
            case 6: {
                titleBar.setCenterTextValue(getResources().getStringArray(com.garsadex.procuratorate.R.array.out_side)[outsideType.ordinal()] + timeStr);
                break;
            }
            case 1: {
                titleBar.setCenterTextValue(getString(com.garsadex.procuratorate.R.string.late_for_onwork_num, "" + num));
                titleBar.showRightItem(0);
                break;
            }
            case 9:
            case 10: {
                titleBar.setCenterTextValue(getResources().getString(com.garsadex.procuratorate.R.string.sign_unbound) + timeStr);
                break;
            }
            case 5: {
                titleBar.setCenterTextValue(getString(com.garsadex.procuratorate.R.string.late_for_offwork_num, "" + num));
                titleBar.showRightItem(0);
                break;
            }
            default: {
                break;
            }
        }

        // At least one of monthReport or signList must arrive with the Intent. Otherwise the
        // screen shows a toast and finishes. loadReportDetails also dereferences monthReport whenever
        // signList is still null.
        monthReport = getIntent().getParcelableExtra("month_report");
        signList = getIntent().getParcelableArrayListExtra("wrk_extra");
        if (monthReport == null && signList == null) {
            showToastById(com.garsadex.procuratorate.R.string.data_error);
            finish();
        }
    }

    /**
     * Called from onCreate and from the retry view. Records already in signList are shown without
     * a request. Otherwise the category code is mapped to a detail type: for example, 0 and 4 map
     * to normal, 3 to begin-not-signed and 7 to end-not-signed. A code outside the cases leaves
     * the type null, and the request is still sent.
     */
    public void loadReportDetails() {
        if (signList == null) {
            showLoading(com.garsadex.procuratorate.R.string.load_now);
            PB_WaPersonReportDetailType type = null;
            switch (workAttendanceType) {
                case 0:
                case 4: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_NORMAL;
                    break;
                }
                case 1: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_LATE;
                    break;
                }
                case 2:
                case 6: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_OUT;
                    break;
                }
                case 5: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_EARLY;
                    break;
                }
                case 8: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_EXTRA;
                    break;
                }
                case 9:
                case 10: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_BOUND_INVALID;
                    break;
                }
                case 3: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_BEGIN_NOT_SIGN;
                    break;
                }
                case 7: {
                    type = PB_WaPersonReportDetailType.WA_REPORT_END_NOT_SIGN;
                    break;
                }
                default: {
                    break;
                }
            }
            // The request also carries monthReport's types and lateCount. The callback re-checks
            // that the activity is still alive before posting its work to the UI thread, because
            // the result may arrive after the screen has closed.
            AttendanceDataLoader.loadReportDetail(serverId, personId, monthReport.types, type, monthReport.lateCount, isFromRecord, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    if (ReportReasonList.this.isFinishing() || ReportReasonList.this.isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Runs on both the error and the success path, before the list or the
                            // retry view is updated.
                            onRefresh();
                            if (info.error) {
                                showList(false);
                            } else {
                                List<WorkAttendanceSumSignResponse> responseList = (List<WorkAttendanceSumSignResponse>) info.dataList;
                                // A null or empty result leaves signList untouched. showList(true)
                                // then changes nothing, so no rows appear and the retry view stays
                                // hidden.
                                if (responseList != null && responseList.size() > 0) {
                                    signList = new ArrayList<WorkAttendanceSumSignResponse>();
                                    signList.addAll(responseList);
                                }
                                showList(true);
                            }
                        }
                    });
                }
            });
        } else {
            showList(true);
        }
    }

    /**
     * On success with at least one record, the rows are bound and the list is shown. Success with
     * no records leaves every view as it was. Failure shows the retry text, and tapping it hides
     * the text and calls loadReportDetails again.
     */
    private void showList(boolean success) {
        if (success) {
            if (signList != null && signList.size() > 0) {
                retryView.setVisibility(View.GONE);
                adapter.setData(signList);
                contentListView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            }
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.setEnabled(true);
            retryView.setText(com.garsadex.procuratorate.R.string.touch_the_screen_to_retry);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title-bar back and right buttons and the retry view, which are the clicks
        // routed to this activity as listener.
        switch (v.getId()) {
            case com.garsadex.procuratorate.R.id.view_title_left:
                finish();
                break;
            // 点击右上角，
            case com.garsadex.procuratorate.R.id.view_title_right: {
                // The chooser needs at least one row: it gets the first sorted row, which has the
                // smallest distance, as "data", plus the current selectIndex. Its answer arrives
                // in onActivityResult with request code 0.
                if (adapter != null && adapter.getData().size() != 0) {
                    Intent intentToChooseTime = new Intent(this, WorkattendanceChooseShowTime.class);
                    intentToChooseTime.putExtra("select_index", selectIndex);
                    intentToChooseTime.putExtra("data", (Parcelable) adapter.getData().get(0));
                    startActivityForResult(intentToChooseTime, 0);
                } else {
                    showToastById(com.garsadex.procuratorate.R.string.data_load_unfinish);
                }
                break;
            }
            case com.garsadex.procuratorate.R.id.try_load: {
                retryView.setVisibility(View.GONE);
                loadReportDetails();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result carrying select_index updates the
        // index. Redrawing the rows rebuilds every caption with the new wording.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("select_index")) {
            selectIndex = data.getIntExtra("select_index", 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps its own sorted copy of the records. getView reuses inflated rows through ViewHolder,
     * so every bind must set or reset each field, or a recycled row would keep the previous
     * record's text, tag or pictures.
     */
    private class ReasonAdapter extends BaseAdapter {

        private List<WorkAttendanceSumSignResponse> items = new ArrayList<WorkAttendanceSumSignResponse>();
        private LayoutInflater inflater;

        public ReasonAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given records into items, and a null argument just empties the list. Rows are
         * then sorted by ascending distance with null entries last, and that order also sets the
         * neighbours used for history labels.
         */
        public void setData(List<WorkAttendanceSumSignResponse> items) {
            this.items.clear();
            if (items != null)
                this.items.addAll(items);
            Collections.sort(this.items, new SignTimeComparator());
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns the adapter's live list, not a copy. onClick reads its first element.
         */
        public List<WorkAttendanceSumSignResponse> getData() {
            return items;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions in the sorted list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent. The holder caches every child view once and travels
                // with the row as its tag.
                convertView = inflater.inflate(com.garsadex.procuratorate.R.layout.view_outside_item, null);
                holder.picturesContainer = convertView.findViewById(com.garsadex.procuratorate.R.id.fl_pictures_container);
                holder.authorHead = (ImageView) convertView.findViewById(com.garsadex.procuratorate.R.id.iv_author_head);
                holder.authorName = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.tv_author_name);
                holder.authorDept = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.tv_author_dept);
                holder.location = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.tv_location);
                holder.picture1 = (ImageView) convertView.findViewById(com.garsadex.procuratorate.R.id.picture_1);
                holder.picture2 = (ImageView) convertView.findViewById(com.garsadex.procuratorate.R.id.picture_2);
                holder.picture3 = (ImageView) convertView.findViewById(com.garsadex.procuratorate.R.id.picture_3);
                holder.content = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.tv_text_content);
                holder.reasonTime = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.reason_time_tv);
                holder.tag = (TextView) convertView.findViewById(com.garsadex.procuratorate.R.id.tv_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is passed on so that history labels can look at the rows after this one
            // in sorted order.
            bindAuthorInfo(holder, items.get(position));
            bindSignContent(holder, items.get(position), position);

            return convertView;
        }

        /**
         * 绑定上报人信息
         *
         * @param holder
         * @param response
         */
        private void bindAuthorInfo(ViewHolder holder, WorkAttendanceSumSignResponse response) {
            // The avatar's tag holds the contact's serverId, or -1L when the record has no
            // contact. bindAuthorClick casts it back to Long, so it must stay a Long.
            if (holder == null || response == null) {
                return;
            }
            if (response.contact != null) {
                headLoader = new BitmapLoaderBuilder(ReportReasonList.this).build();
                headLoader.setPaused(false);
                PictureInfo info = PictureInfo.newContactSmall(response.contact.getThumbLabel());
                headLoader.displayImage(info, response.contact.name, holder.authorHead);
                holder.authorName.setText(response.contact.name);
                holder.authorDept.setText(AttendanceUtils.getDepartmentName(response.contact));
                holder.authorHead.setTag(response.contact.serverId);
            } else {
                holder.authorDept.setText("");
                holder.authorName.setText("");
                holder.authorHead.setTag(-1L);
            }
            bindAuthorClick(holder.authorHead);
        }

        /**
         * 绑定各个列表中的信息
         *
         * @param holder
         * @param response
         * @param position
         */
        private void bindSignContent(ViewHolder holder, final WorkAttendanceSumSignResponse response, final int position) {
            // Builds the caption in extra: an optional morning or afternoon prefix, then sign
            // wording by accuracy. It then resets and fills the tag, location, thumbnails and text
            // line, since recycled rows keep their old state.
            if (holder == null || response == null) {
                return;
            }
            StringBuilder extra = new StringBuilder();
            // reserved 1 gets the afternoon label. reserved 0 gets morning only when the next row
            // is reserved 1 on the same month and day, or the next row is reserved 0 on that day
            // and the row after it is reserved 1 on that day. For example, rows (0, 5 Mar) and (1,
            // 5 Mar) make the first one morning. extraId is read as milliseconds and the year is
            // not compared. A last row with reserved 0 gets no label.
            if (isHistory) {
                if (response.reserved == 0) {
                    if (position + 1 < items.size()) {
                        WorkAttendanceSumSignResponse nextResponse = items.get(position + 1);
                        Date curTime = new Date(response.extraId);
                        Date nextTime = new Date(nextResponse.extraId);
                        if (nextResponse.reserved == 1 && curTime.getMonth() == nextTime.getMonth()
                                && curTime.getDate() == nextTime.getDate()) {
                            extra.append(getString(com.garsadex.procuratorate.R.string.morning));
                        } else {
                            if (nextResponse.reserved == 0) {
                                if (curTime.getMonth() == nextTime.getMonth()
                                        && curTime.getDate() == nextTime.getDate()) {
                                    if (position + 2 < items.size()) {
                                        WorkAttendanceSumSignResponse nextNextResponse = items.get(position + 2);
                                        Date nextNextTime = new Date(nextNextResponse.extraId);

                                        if (nextNextResponse.reserved == 1 && curTime.getMonth() == nextNextTime.getMonth()
                                                && curTime.getDate() == nextNextTime.getDate()) {
                                            extra.append(getString(com.garsadex.procuratorate.R.string.morning));
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else {
                    extra.append(getString(com.garsadex.procuratorate.R.string.afternoon));
                }
            }

            // accuracy 0 is worded as a sign-on and 1 as a sign-off, both with distance. 9 and 10
            // show only the sign-on or sign-off wording with the time. Any other value adds
            // nothing beyond a history label.
            switch (response.accuracy) {
                case 0: {
                    // The plain caption is used for category 2, for no reference time (extraId 0),
                    // for a sign at or before the reference, or when selectIndex is 0. For
                    // example, with selectIndex 1, extraId at 9:00 and signTime at 9:20, the
                    // caption becomes the distance plus a late duration of signTime minus
                    // normalizeTime(extraId).
                    if (workAttendanceType == 2 || response.extraId == 0 || response.signTime <= response.extraId
                            || selectIndex == 0) {
                        extra.append(getString(com.garsadex.procuratorate.R.string.sign_on_workattendance));
                        extra.append(" ");
                        extra.append(AttendanceUtils.formatDistance(response.distance));
                        extra.append(" ");
                        extra.append(TimeUtils.formatTime(response.signTime));
                    } else {
                        extra.append(AttendanceUtils.formatDistance(response.distance));
                        extra.append("(");
                        extra.append(getString(com.garsadex.procuratorate.R.string.sign_late));
                        extra.append(AttendanceUtils.formatDuration(response.signTime - AttendanceUtils.normalizeTime(response.extraId),
                                ReportReasonList.this));
                        extra.append(")");
                    }
                    break;
                }
                case 1: {
                    // Mirror of the sign-on case. A sign at or after the reference time stays
                    // plain. An earlier one shows the early duration, extraId minus
                    // normalizeTime(signTime).
                    if (workAttendanceType == 2 || response.extraId == 0
                            || response.signTime >= response.extraId || selectIndex == 0) {
                        extra.append(getString(com.garsadex.procuratorate.R.string.sign_off_workattendance));
                        extra.append(" ");
                        extra.append(AttendanceUtils.formatDistance(response.distance));
                        extra.append(" ");
                        extra.append(TimeUtils.formatTime(response.signTime));
                    } else {
                        extra.append(AttendanceUtils.formatDistance(response.distance));
                        extra.append("(");
                        extra.append(getString(com.garsadex.procuratorate.R.string.leave_early));
                        extra.append(AttendanceUtils.formatDuration(response.extraId - AttendanceUtils.normalizeTime(response.signTime),
                                ReportReasonList.this));
                        extra.append(")");
                    }
                    break;
                }
                case 9: {
                    extra.append(getString(com.garsadex.procuratorate.R.string.sign_on_workattendance));
                    extra.append(" ");
                    extra.append(TimeUtils.formatTime(response.signTime));
                    break;
                }
                case 10: {
                    extra.append(getString(com.garsadex.procuratorate.R.string.sign_off_workattendance));
                    extra.append(" ");
                    extra.append(TimeUtils.formatTime(response.signTime));
                    break;
                }
                default: {
                    break;
                }
            }
            holder.reasonTime.setText(extra.toString());

            // Every optional part starts hidden so that a recycled row shows only what this record
            // provides. bindLocation and the picture code turn parts back on.
            holder.location.setVisibility(View.GONE);
            holder.picture1.setVisibility(View.GONE);
            holder.picture2.setVisibility(View.GONE);
            holder.picture3.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.picturesContainer.setVisibility(View.GONE);

            // Only categories 9 and 10 show the tag. An out-of-range sign is checked first, then
            // an on-time sign. Otherwise accuracy 0 shows a late duration and any other accuracy
            // an early one.
            if (workAttendanceType == 9 || workAttendanceType == 10) {
                holder.tag.setVisibility(View.VISIBLE);
                if (response.signRangeType != null && response.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
                    holder.tag.setText("   " + getString(com.garsadex.procuratorate.R.string.out_of_range) + "   ");
                    holder.tag.setBackgroundResource(com.garsadex.procuratorate.R.drawable.v2_wrkatt_tag_bg1);
                    holder.tag.setTextColor(getResources().getColor(com.garsadex.procuratorate.R.color.workflow_666666));
                    String address = " ";
                    // An empty address or the literal text "null" counts as missing. Resolution
                    // then runs in the background and only stores the result on the record, so
                    // this bind's tag carries " " and later binds of the record use the resolved
                    // address.
                    if (!TextUtils.isEmpty(response.address) && !response.address.equals("null")) {
                        address = response.address;
                    } else {
                        AddressResolver addressResolver = new AddressResolver(response.longitude, response.latitude);
                        addressResolver.resolve(ReportReasonList.this, new AddressResolver.AddressCallback() {
                            @Override
                            public void onAddressResolved(String address) {
                                response.address = address;
                            }
                        });
                    }
                    // This tag puts latitude first, while bindLocation's tag puts longitude first.
                    String tagTime = response.latitude + "," + response.longitude
                            + "," + address;
                    holder.tag.setTag(tagTime);
                }  else if (response.signTimeType != null && response.signTimeType == PB_WaSignTimeType.WA_TIME_ON) {
                    holder.tag.setText("   " + getString(com.garsadex.procuratorate.R.string.sign_on_time) + "   ");
                    holder.tag.setOnClickListener(null);
                    holder.tag.setBackgroundResource(com.garsadex.procuratorate.R.drawable.v2_wrkatt_tag_bg1);
                    holder.tag.setTextColor(getResources().getColor(com.garsadex.procuratorate.R.color.workflow_666666));
                }else {
                    if (response.accuracy == 0) {
                        String timeStr = AttendanceUtils.formatDuration(response.signTime - AttendanceUtils.normalizeTime(response.extraId), ReportReasonList.this);
                        holder.tag.setText("   " + getString(com.garsadex.procuratorate.R.string.sign_late) + timeStr + "   ");
                    } else {
                        String timeStr = AttendanceUtils.formatDuration(response.extraId - AttendanceUtils.normalizeTime(response.signTime), ReportReasonList.this);
                        holder.tag.setText("   " + getString(com.garsadex.procuratorate.R.string.leave_early) + timeStr + "   ");
                    }
                    holder.tag.setOnClickListener(null);
                    holder.tag.setBackgroundResource(com.garsadex.procuratorate.R.drawable.v2_wrkatt_tag_bg1);
                    holder.tag.setTextColor(getResources().getColor(com.garsadex.procuratorate.R.color.workflow_666666));
                }
            } else {
                holder.tag.setVisibility(View.GONE);
            }

            // 位置
            bindLocation(holder.location, response);
            // 图片
            if (response.remarkUrls != null && response.remarkUrls.size() > 0) {
                if (response.photoUrls != null) {
                    response.photoUrls.clear();
                } else {
                    response.photoUrls = new ArrayList<String>();
                }
                for (int i = 0; i < response.remarkUrls.size(); i++) {
                    String url = response.remarkUrls.get(i);
                    if (url != null) {
                        Gson gson = new Gson();
                        TransTypeJsonParser.TransTypePicture pic = gson.fromJson(url, TransTypeJsonParser.TransTypePicture.class);
                        if (pic != null) {
                            ImJsonParser.ImPictureOrFile imPic = new ImJsonParser.ImPictureOrFile();
                            imPic.height = pic.height;
                            imPic.width = pic.width;
                            imPic.size = pic.size;
                            imPic.fileKey = pic.fileKey;
                            if (!response.photoUrls.contains(imPic)) {
                                response.photoUrls.add(imPic.toString());
                            }
                            bindPictureSlot(response.photoUrls, i, holder, pic);
                        }
                    }
                }
            }
            // 文字
            if (response.deviceId != null) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(response.deviceId);
            }
        }

        /**
         * Orders rows by ascending distance, with null rows after non-null ones. Equal distances
         * return 0, and because Collections.sort is stable, such rows keep their incoming order.
         */
        private class SignTimeComparator implements Comparator {
            @Override
            public int compare(Object first, Object second) {
                return compareByOrder((WorkAttendanceSumSignResponse) first, (WorkAttendanceSumSignResponse) second);
            }

            public int compareByOrder(WorkAttendanceSumSignResponse first, WorkAttendanceSumSignResponse second) {
                int ret = 0;

                if (first != null || second != null) {
                    if (first != null && second == null)
                        ret = -1;
                    else if (first == null && second != null)
                        ret = 1;
                    else {
                        if (first.distance > second.distance) {
                            ret = 1;
                        } else if (first.distance < second.distance) {
                            ret = -1;
                        }
                    }
                }
                return ret;
            }
        }

        /**
         * 绑定位置
         *
         * @param tv
         * @param response
         */
        private void bindLocation(final TextView tv, final WorkAttendanceSumSignResponse response) {
            // The location line is always made visible for a non-null record. A missing or "null"
            // address shows " " at first, and the background resolver later writes its result to
            // the line and to the record.
            if (response == null) {
                return;
            }
            tv.setVisibility(View.VISIBLE);
            String address = " ";
            if (!TextUtils.isEmpty(response.address) && !response.address.equals("null")) {
                address = response.address;
            } else {
                AddressResolver addressResolver = new AddressResolver(response.longitude, response.latitude);
                addressResolver.resolve(ReportReasonList.this, new AddressResolver.AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        tv.setText(address);
                        response.address = address;
                    }
                });
            }
            tv.setText(address);
            // "longitude,latitude,address", as the map screen reads its location. openMap receives
            // it as its tag argument.
            tv.setTag(response.longitude + "," + response.latitude + "," + address);
            // The click handler receives extraTime as the item id, distance as the report type and
            // deviceName as the address. When deviceName is empty, the handler fetches a standard
            // position before opening the map.
            bindLocationClick(response.extraTime, response.distance, tv, response.deviceName, response.positions);
        }

        /**
         * 绑定图片框
         *
         * @param photoUrls
         * @param i
         * @param holder
         */
        private void bindPictureSlot(ArrayList<String> photoUrls, final int i, ViewHolder holder, TransTypeJsonParser.TransTypePicture pic) {
            // Only indexes 0, 1 and 2 reveal and load a slot, and other indexes do nothing. An
            // empty or null list shows a load-failure toast and hides the whole picture area.
            if (holder == null) {
                return;
            }
            if (photoUrls != null && photoUrls.size() != 0) {
                holder.picturesContainer.setVisibility(View.VISIBLE);
                if (i == 0) {
                    holder.picture1.setVisibility(View.VISIBLE);
                    loadPicture(pic, holder.picture1);
                    bindPhotoClick(holder.picture1, photoUrls, i);
                }
                if (i == 1) {
                    holder.picture2.setVisibility(View.VISIBLE);
                    loadPicture(pic, holder.picture2);
                    bindPhotoClick(holder.picture2, photoUrls, i);
                }
                if (i == 2) {
                    holder.picture3.setVisibility(View.VISIBLE);
                    loadPicture(pic, holder.picture3);
                    bindPhotoClick(holder.picture3, photoUrls, i);
                }
            } else {
                Toast.makeText(ReportReasonList.this, com.garsadex.procuratorate.R.string.pic_load_fail, Toast.LENGTH_SHORT).show();
                holder.picturesContainer.setVisibility(View.GONE);
            }
        }

        /**
         * 加载图片
         *
         * @param pic
         * @param imageView
         */
        private void loadPicture(TransTypeJsonParser.TransTypePicture pic, ImageView imageView) {
            // The picture is serialised to JSON, wrapped in a small-image PictureInfo, and
            // serialised again. That string is the key pictureLoader uses to display the
            // thumbnail.
            if (pic != null && imageView != null) {
                Gson gson = new Gson();
                PictureInfo info = PictureInfo.newImageSmall(gson.toJson(pic), true);
                pictureLoader.displayImage(gson.toJson(info), imageView);
            }
        }

        // 绑定头像点击事件
        private void bindAuthorClick(ImageView authorHead) {
            // The id is read from the tag at click time, so it matches the last bind of the row. A
            // row without a contact carries -1, which is passed on as it is.
            authorHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long tag = (Long) v.getTag();
                    if (tag == null) {
                        AppLogger.info(TAG, "serverId is null");
                    } else {
                        RosterNavigator.openPersonDetail(ReportReasonList.this, tag.longValue());
                    }
                }
            });
        }

        // 绑定单击事件
        private void bindLocationClick(final long itemId, final int reportType, final TextView location,
                                       final String address, final List<WaPosition> positions) {
            // The tag is read at click time. A non-empty address opens the map directly. Otherwise
            // showError("") runs and the standard position is loaded, and success opens the map
            // with the returned positions. Neither callback touches views after the activity is
            // finishing or destroyed. A null success result or an error only calls onRefresh.
            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String tag = (String) v.getTag();
                    if (!TextUtils.isEmpty(address)) {
                        openMap(tag, address, positions);
                    } else {
                        showError("");
                        WorkAttendanceRequests.loadStdPosition(itemId, reportType, new
                                LoadCallback<WaGetStdPosition>() {
                                    @Override
                                    public void onSuccess(final WaGetStdPosition position) {
                                        if (ReportReasonList.this.isFinishing() || ReportReasonList.this
                                                .isActivityDestroyed()) {
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                onRefresh();
                                                if (position != null) {
                                                    // The fetched address string is built as
                                                    // "longitude,latitude,address", the order of the
                                                    // location tag.
                                                    String address = position.stdPosition.longitude + "," +
                                                            position.stdPosition.latitude + "," +
                                                            position.stdPosition.address;
                                                    openMap(tag, address, position.positions);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int code, String errorInfo) {
                                        if (ReportReasonList.this.isFinishing() || ReportReasonList.this
                                                .isActivityDestroyed()) {
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                onRefresh();
                                            }
                                        });
                                    }
                                });
                    }
                }
            });
        }

        /**
         * 打开地图
         *
         * @param tag
         * @param address
         * @param positions
         */
        private void openMap(String tag, String address, List<WaPosition> positions) {
            // An empty tag does nothing. Categories 1 and 2 map to SIGN_ON and 5 and 6 to
            // SIGN_OFF, and any other code sends a null type. positions is cast to ArrayList, so
            // it must be an ArrayList or null.
            if (!TextUtils.isEmpty(tag)) {
                MapActivity.SignType type = null;
                switch (workAttendanceType) {
                    case 1:
                    case 2:
                        type = MapActivity.SignType.SIGN_ON;
                        break;
                    case 5:
                    case 6:
                        type = MapActivity.SignType.SIGN_OFF;
                        break;
                    default: {
                        break;
                    }
                }
                AppRouter.MiscIntents.startMapWorkflowLocation(ReportReasonList.this, type, address, (ArrayList<WaPosition>) positions, tag);
            }
        }

        // 绑定图片点击事件
        private void bindPhotoClick(ImageView iv, final ArrayList<String> picOrFiles, final int position) {
            // Opens the image viewer on the whole photoUrls list, starting at this slot's index,
            // and then applies the activity transition.
            if (iv != null) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示图片
                        AppRouter.MiscIntents.startImageShow(ReportReasonList.this, picOrFiles, true, false, position, 15);
                        ActivityUtils.applyTransition(ReportReasonList.this);
                    }
                });
            }
        }
    }

    // 缓存类
    private class ViewHolder {
        View picturesContainer;
        ImageView authorHead;
        TextView authorName;
        TextView authorDept;
        TextView location;
        ImageView picture1;
        ImageView picture2;
        ImageView picture3;
        TextView reasonTime;
        TextView content;
        TextView tag;
    }
}
