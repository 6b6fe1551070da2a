/*
 * Shows the attendance records of a single day. The day and a server id come from the launching
 * intent. The header shows the weekday and date, and loadData asks WorkAttendanceRequests for a
 * WaDetailSummary. showAttendance turns that summary into SignInItemLayout rows, which are
 * appended to signLayout in display order. The kind of row depends on whether the summary carries
 * rule info, whether the rule is in extra mode, and how records match the rule's scheduled date
 * statuses. Abnormal records get a link-coloured time that opens WorkAttendanceReasonActivity. A
 * failed load shows a tappable hint that reloads.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_WaDateStatus;
import com.garsadex.pocket.protobuf.PB_WaMode;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaStatus;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.WaDetailSummary;
import com.garsadex.pocket.workattendance.pojo.WaRuleInfo;
import com.garsadex.pocket.workattendance.pojo.WrkAttAttachment;
import com.garsadex.pocket.workattendance.wedgit.BindPhoneHintView;
import com.garsadex.pocket.workattendance.wedgit.SignInItemLayout;
import com.garsadex.pocket.workattendance.wedgit.SignInTimeHelper;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is handed to TitleBar.create as the click listener, so title bar taps arrive
 * in onClick at the bottom of the class.
 */
public class MyAttendanceHistoryDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private View updateHintView;
    private View dataView;
    private TextView dayWeekView;
    private TextView dayTimeView;
    private View timeHouseView;
    /**
     * Every add*Item method appends its row here, so rows appear in the order showAttendance
     * creates them.
     */
    private LinearLayout signLayout;
    /**
     * Serves both as the retry button and as the no-data message; its enabled state decides
     * whether a tap reloads.
     */
    private TextView tryLoadView;
    /**
     * Built once in initViews with timeHouseView and the server time offset; every row is later
     * passed through its refreshLayout.
     */
    private SignInTimeHelper attendanceHelper;
    private BindPhoneHintView bindPhoneHintView;

    /**
     * Timestamp of the day being shown, read from the "date" extra, or -1 when absent; both the
     * header and the request use it.
     */
    private long dateTime;
    /**
     * Read from the "serverid" extra (-1 when absent) and passed unchanged to loadSignDetail.
     */
    private long serverId;

    private static final String TAG = MyAttendanceHistoryDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkatt_myhistory_detail);
        // Both extras must be read before initViews and loadData, because fillDate (called from
        // initViews) formats dateTime and loadData sends both values.
        dateTime = getIntent().getLongExtra("date", -1L);
        serverId = getIntent().getLongExtra("serverid", -1L);
        setupTitleBar();
        initViews();
        loadData();
    }

    protected void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this,
                R.string.my_attendance_history_detail,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.export);
        // The export item is created and then hidden at once, leaving the back button as the only
        // title action.
        titleBar.hideAllRightItems();
    }

    private void initViews() {
        updateHintView = findViewById(R.id.update_hint);
        dataView = findViewById(R.id.data_view);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        dayWeekView = (TextView) findViewById(R.id.day_week);
        dayTimeView = (TextView) findViewById(R.id.day_time);
        signLayout = (LinearLayout) findViewById(R.id.ll_sign_layout);
        timeHouseView = findViewById(R.id.time_house);
        attendanceHelper = new SignInTimeHelper(this, timeHouseView, ApplicationUtils.getServerTimeOffset());
        this.bindPhoneHintView = (BindPhoneHintView) findViewById(R.id.bindPhoneHintView);
        // The hint hides itself before reloading, so it cannot be tapped again while the request
        // is pending; a new error makes it visible again through showRetryHint.
        tryLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadView.setVisibility(View.GONE);
                loadData();
            }
        });
        fillDate();
    }

    private void fillDate() {
        // The EEEE pattern feeds the weekday header, and the localized year_month_day pattern
        // feeds the date line.
        String week = TimeUtils.formatTime(dateTime, "EEEE");
        AppLogger.info(TAG, " serverTime :" + TimeUtils.formatTime(dateTime, TimeUtils.DEFAULT_PATTERN));

        dayWeekView.setText(week);
        String format = TimeUtils.formatTime(dateTime, getString(R.string.year_month_day));
        dayTimeView.setText(format);
    }

    private void loadData() {
        showLoading(R.string.load_now);
        // When there is no current contact, createTime stays 0 and the request is still sent with
        // that value.
        long createTime = 0;
        if (MoaApplication.getInstance2().getCurrentContact() != null) {
            createTime = MoaApplication.getInstance2().getCurrentContact().getCreatedTime();
        }
        WorkAttendanceRequests.loadSignDetail(serverId, dateTime, createTime, new LoadCallback<WaDetailSummary>() {
            @Override
            public void onSuccess(final WaDetailSummary summary) {
                // The callback may arrive after the user has left the screen. This check skips all
                // UI work on a finishing or destroyed activity, but the posted Runnable does not
                // check again.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // View updates are posted through runOnUiThread, which runs them at once if the
                // callback is already on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        showAttendance(summary);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String detailMsg) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // An error leaves the hint enabled, so a tap reloads; a null summary
                        // instead shows a disabled hint.
                        showRetryHint(getString(R.string.touch_the_screen_to_retry), true);
                    }

                });
            }
        });
    }

    private void showAttendance(WaDetailSummary result) {
        // A null summary means there is no data. The hint is shown disabled, so tapping it does
        // nothing.
        if (result != null) {
            // Without rule info, each record becomes its own row. Flag -1 gives a regular sign-in
            // row and any other flag gives an overtime row. The null rule is passed on, and
            // openReasonPage then skips the rule's positions.
            if (result.attendance == null) {
                if (result.signList != null) {
                    for (WorkAttendanceSumSignResponse signResponse : result.signList) {
                        if (signResponse.flag != -1) {
                            addOvertimeItem(signResponse, result.attendance);
                        } else {
                            addSignInItem(signResponse, result.attendance);
                        }
                    }
                }
                return;
            }

            List<WorkAttendanceSumSignResponse> removeList = new ArrayList<>();
            List<WorkAttendanceSumSignResponse> addList = new ArrayList<>();
            // An extra-mode day shows only overtime rows, and an empty list shows nothing. A
            // single record is paired with a made-up counterpart of the opposite type with
            // extraTime -1, begin first. For example, a lone end record gives a placeholder begin
            // row, then the record.
            if (result.attendance.mode == PB_WaMode.WA_EXTRA) {
                if (result.signList == null || result.signList.size() == 0) {
                    return;
                }
                if (result.signList.size() == 1) {
                    WorkAttendanceSumSignResponse response = result.signList.get(0);

                    WorkAttendanceSumSignResponse s2 = new WorkAttendanceSumSignResponse();
                    s2.extraTime = -1;

                    // accuracy holds a PB_WaType ordinal; any value other than the begin ordinal
                    // is treated as end work.
                    if (response.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal()) {
                        s2.accuracy = PB_WaType.WA_END_WORK.ordinal();
                        addOvertimeItem(response, result.attendance);
                        addOvertimeItem(s2, result.attendance);
                    } else {
                        s2.accuracy = PB_WaType.WA_BEGIN_WORK.ordinal();
                        addOvertimeItem(s2, result.attendance);
                        addOvertimeItem(response, result.attendance);
                    }
                } else {
                    for (WorkAttendanceSumSignResponse signResponse : result.signList) {
                        addOvertimeItem(signResponse, result.attendance);
                    }
                }

                return;
            }

            // Scheduled mode matches each date status to a regular record of the same type and
            // index. An enabled slot with no record gets a placeholder with extraTime -1, and a
            // disabled slot with no record gets no row. Matched records go into removeList so they
            // are not shown again as overtime.
            if (result.attendance.dateStatuses != null) {
                for (PB_WaDateStatus status : result.attendance.dateStatuses) {
                    WorkAttendanceSumSignResponse signResponse = findMatchingResponse(result.signList, status);
                    if (signResponse == null) {
                        if (status.status == PB_WaStatus.WA_ENABLE) {
                            signResponse = new WorkAttendanceSumSignResponse();
                            signResponse.accuracy = status.type.ordinal();
                            signResponse.extraTime = -1;
                        }
                    }
                    if (signResponse != null) {
                        removeList.add(signResponse);
                        addStatusItem(signResponse, status, result.attendance);
                    }
                }
            }


            // Records left after removing the matched ones (other flags, extra mode, or unmatched
            // index) become overtime rows placed after all scheduled rows.
            if (result.signList != null) {
                result.signList.removeAll(removeList);
                addList.addAll(result.signList);
            }

            // addList is a copy of the reduced signList, so get(0) is that single leftover record.
            // For example, three records with two matched leave one, which is then paired like the
            // extra-mode case.
            if (addList.size() == 1) {
                WorkAttendanceSumSignResponse response = result.signList.get(0);

                WorkAttendanceSumSignResponse s2 = new WorkAttendanceSumSignResponse();
                s2.extraTime = -1;

                if (response.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal()) {
                    s2.accuracy = PB_WaType.WA_END_WORK.ordinal();
                    addOvertimeItem(response, result.attendance);
                    addOvertimeItem(s2, result.attendance);
                } else {
                    s2.accuracy = PB_WaType.WA_BEGIN_WORK.ordinal();
                    addOvertimeItem(s2, result.attendance);
                    addOvertimeItem(response, result.attendance);
                }
            } else {
                // No leftovers gives no extra rows; two or more are each shown as they are, with
                // no pairing.
                for (WorkAttendanceSumSignResponse signResponse : addList) {
                    addOvertimeItem(signResponse, result.attendance);
                }

            }


        } else {
            showRetryHint(getString(R.string.no_month_date), false);
        }


    }

    /**
     * With hintEnable false the view is disabled, and Android does not deliver its click, so the
     * reload listener does not run.
     */
    private void showRetryHint(String txt, boolean hintEnable) {
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setEnabled(hintEnable);
        tryLoadView.setText(txt);
    }


    // 单次考勤
    private SignInItemLayout addSignInItem(WorkAttendanceSumSignResponse data, WaRuleInfo wa) {
        // Builds a regular sign-in row used when the summary has no rule. Unlike overtime rows,
        // which pass 0, it gives refreshLayout the record's extraId.
        SignInItemLayout layout = new SignInItemLayout(this);
        // Index 0 of the array labels begin work and index 1 labels end work, so the array needs
        // at least two entries.
        String[] keys = getResources().getStringArray(R.array.one_attendance);

        if (data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal()) {

            attendanceHelper.refreshLayout(layout, data.extraId, AttendType.B_WORK);
            layout.setSunriseIcon();
            layout.setOnOffText(keys[0]);
        } else {
            attendanceHelper.refreshLayout(layout, data.extraId, AttendType.E_WORK);
            layout.setMoonIcon();
            layout.setOnOffText(keys[1]);
        }

        // The status text must be set before bindSignItemState, because for abnormal records that
        // method copies it into the sign-in time text.
        layout.setSignedBtnText(getSignStatusDetail(data));
        layout.setIconEnable(false);
        layout.setSigninTimeVisibility(View.VISIBLE);
        // A sign time of 0 or less, as on placeholders, leaves the time blank.
        if (data.signTime > 0) {
            layout.setSigninTime(TimeUtils.formatTime(data.signTime));
        } else {
            layout.setSigninTime("");
        }
        layout.setOnOffTimeVisibility(View.GONE);
        bindSignItemState(wa, data, layout);
        layout.getActionIconImageView().setVisibility(View.GONE);
        signLayout.addView(layout);

        return layout;
    }


    // 加班
    private SignInItemLayout addOvertimeItem(WorkAttendanceSumSignResponse data, WaRuleInfo wa) {
        SignInItemLayout layout = new SignInItemLayout(this);
        // Overtime rows take their labels from a separate array, using the same index 0 for begin
        // and 1 for end.
        String[] keys = getResources().getStringArray(R.array.overtime_attendance_his_name);
        if (data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal()) {

            attendanceHelper.refreshLayout(layout, 0L, AttendType.B_WORK);
            layout.setSunriseIcon();
            layout.setOnOffText(keys[0]);
        } else {
            attendanceHelper.refreshLayout(layout, 0L, AttendType.E_WORK);
            layout.setMoonIcon();
            layout.setOnOffText(keys[1]);
        }

        // Overtime rows use the short status text, which has no late/early distinction and no
        // out-of-range reason.
        layout.setSignedBtnText(getSignStatusText(data));
        layout.setIconEnable(false);
        layout.setSigninTimeVisibility(View.VISIBLE);
        if (data.signTime > 0) {
            layout.setSigninTime(TimeUtils.formatTime(data.signTime));
        } else {
            layout.setSigninTime("");
        }
        layout.setOnOffTimeVisibility(View.GONE);
        bindSignItemState(wa, data, layout);
        signLayout.addView(layout);
        layout.getActionIconImageView().setVisibility(View.GONE);

        return layout;
    }


    /**
     * Checks run in order of precedence: missing record (extraTime -1) gives unsigned or early,
     * then invalid bound gives unbound, then out of range, else the normal on or off text. A
     * record that is both unbound and out of range shows unbound.
     */
    private String getSignStatusText(WorkAttendanceSumSignResponse data) {
        String result;
        if (data.extraTime == -1) {
            result = data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal() ? getString(R.string.sign_unsign) : getString(R.string.sign_early);
        } else if (data.endHour != null && data.endHour == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
            result = getString(R.string.sign_unbound);
        } else if (data.signRangeType != null && data.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
            result = getString(R.string.out_of_range);
        } else {
            if (data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal()) {
                result = data.extraTime == -1 ? getString(R.string.sign_unsign) : getString(R.string.sgin_right_on);
            } else {
                result = data.extraTime == -1 ? getString(R.string.sign_early) : getString(R.string.sgin_right_off);
            }
        }
        return result;
    }




    /**
     * The first checks match getSignStatusText. Here the out-of-range text gets a reason suffix,
     * and the last branch reports early or late from signTimeType. For example, an in-range end
     * record with WA_TIME_EARLY shows leave_early.
     */
    private String getSignStatusDetail(WorkAttendanceSumSignResponse data) {
        String result;
        if (data.extraTime == -1) {
            result = data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal() ? getString(R.string.sign_unsign) : getString(R.string.sign_early);
        } else if (data.endHour != null && data.endHour == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
            result = getString(R.string.sign_unbound);
        } else if (data.signRangeType != null && data.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {


            String detail = "";
            // signType is compared with the AttendanceCategory constants; any other value gets the
            // generic suffix.
            if (data.signType == AttendanceCategory.FIELD_PERSONNEL) {
                detail = getString(R.string.sgin_exception_out);
            } else if (data.signType == AttendanceCategory.BUSINESS_TRAVEL) {
                detail = getString(R.string.sgin_exception_travel);
            } else {
                detail = getString(R.string.sgin_exception_orther);
            }
            result = getString(R.string.out_of_range) + detail;
        } else {
            // A null signTimeType is treated as on time, giving the normal on or off text.
            if (data.signTimeType == null || data.signTimeType == PB_WaSignTimeType.WA_TIME_ON) {
                result = data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal() ? getString(R.string.sgin_right_on) : getString(R.string.sgin_right_off);
            } else {
                if (data.signTimeType != null && data.signTimeType == PB_WaSignTimeType.WA_TIME_EARLY) {
                    //早退
                    result = getString(R.string.leave_early);
                } else if (data.signTimeType != null && data.signTimeType == PB_WaSignTimeType.WA_TIME_LATE) {
                    result = getString(R.string.sign_late);//迟到
                } else {
                    result = data.accuracy == PB_WaType.WA_BEGIN_WORK.ordinal() ? getString(R.string.sgin_right_on) : getString(R.string.sgin_right_off);
                }
            }
        }
        return result;
    }


    /**
     * Builds the row for one scheduled slot, showing the slot's time next to the actual sign time.
     * The label depends on how many date statuses the rule has: two give plain on/off, and four
     * use index 0 for morning and any other index for afternoon. For example, four statuses with
     * end type and index 1 give noon_off_work.
     */
    private SignInItemLayout addStatusItem(WorkAttendanceSumSignResponse data, PB_WaDateStatus status, WaRuleInfo wa) {
        SignInItemLayout layout = new SignInItemLayout(this);
        int size = wa.dateStatuses == null ? 0 : wa.dateStatuses.size();
        if (status.type == PB_WaType.WA_BEGIN_WORK) {
            // late_time is both the helper's time value and the scheduled time shown on the row,
            // so status.time must be present.
            attendanceHelper.refreshLayout(layout, status.time.late_time, AttendType.B_WORK);
            if (size == 2) {
                layout.setOnOffText(R.string.on_work);
            } else if (size == 4) {
                if (status.index == 0) {
                    layout.setOnOffText(R.string.mor_on_work);
                } else {
                    layout.setOnOffText(R.string.noon_on_work);
                }
            } else {
                layout.setOnOffText(R.string.on_work);
            }
        } else {
            attendanceHelper.refreshLayout(layout, status.time.late_time, AttendType.E_WORK);

            if (size == 2) {
                layout.setOnOffText(R.string.off_work);
            } else if (size == 4) {
                if (status.index == 0) {
                    layout.setOnOffText(R.string.mor_off_work);
                } else {
                    layout.setOnOffText(R.string.noon_off_work);
                }
            } else {
                layout.setOnOffText(R.string.off_work);
            }
        }

        layout.setSignedBtnText(getSignStatusDetail(data));
        layout.setSigninTimeVisibility(View.VISIBLE);
        if (data.signTime > 0) {
            layout.setSigninTime(TimeUtils.formatTime(data.signTime));
        } else {
            layout.setSigninTime("");
        }
        layout.setOnOffTime(TimeUtils.formatTime(status.time.late_time));

        layout.setOnOffTimeVisibility(View.VISIBLE);

        // The sign-in button is disabled on every history row whatever the record state.
        layout.setSigninBtnEnabled(false);
        layout.getActionIconImageView().setVisibility(View.GONE);


        // Placeholders (extraTime -1) never go through bindSignItemState and so never become
        // clickable.
        if (data.extraTime != -1) {
            bindSignItemState(wa, data, layout);
        } else {
            layout.setIconEnable(false);
        }

        signLayout.addView(layout);
        return layout;
    }

    /**
     * A record counts as abnormal when its bound is invalid, it is out of range, or its non-null
     * signTimeType is not ON. Both branches disable the button and icon. A normal row also loses
     * any click listener. On an abnormal row the status text view is hidden and its text is put
     * before the time, so status "X" and time "09:12" become "X 09:12", shown in link colour and
     * opening the reason page.
     */
    private void bindSignItemState(final WaRuleInfo rule, final WorkAttendanceSumSignResponse data, SignInItemLayout layout) {
        // 异常签到时可点击查看原因
        boolean flag = (data.endHour != null && data.endHour == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()
                || (data.signRangeType != null && data.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) ||
                (data.signTimeType != null && data.signTimeType != PB_WaSignTimeType.WA_TIME_ON));
        if (!flag) {
            layout.setSigninBtnEnabled(false);
            layout.setIconEnable(false);
            layout.setActionIconVisibility(View.GONE);
            layout.setOnClickListener(null);
        } else {
            layout.setSigninBtnEnabled(false);
            layout.setIconEnable(false);
            layout.setActionIconVisibility(View.GONE);
            layout.setActionIcon(R.drawable.later_icon);
            layout.getSignedTextView().setVisibility(View.GONE);
            layout.getSigninTime().setTextColor(getResources().getColor(R.color.workflow_link_text_color));
            View.OnClickListener listener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured record and its reserved value are used, so the reason page
                    // reads the record as it is at tap time.
                    openReasonPage(rule, data.reserved, data);
                }
            };

            String old = layout.getSignedTextView().getText() + " " + layout.getSigninTime().getText();
            layout.getSigninTime().setText(old);
            layout.getSigninTime().setOnClickListener(listener1);

        }

    }


    /**
     * Collects the record, the rule's positions and the attachments into an intent for
     * WorkAttendanceReasonActivity; null data starts nothing. Attachments that fromProto turns
     * into null are dropped.
     */
    private void openReasonPage(WaRuleInfo rule, int wrkIndex, WorkAttendanceSumSignResponse data) {
        if (data != null) {
            List<WrkAttAttachment> attachmentList = new ArrayList<>();

            if (data.attachments != null) {
                for (int i = 0; i < data.attachments.size(); i++) {
                    WrkAttAttachment tmp = WrkAttAttachment.fromProto(data.attachments.get(i));
                    if (tmp != null) {
                        attachmentList.add(tmp);
                    }
                }
            }

            // Flag 1 marks the record as extra and is sent as is_extra.
            boolean isExtra = data.flag == 1;
            Intent i = new Intent(this, WorkAttendanceReasonActivity.class);
            // An empty address, or the literal text "null", becomes a single space, so location
            // keeps three comma-separated parts, for example "lat,lng, ".
            String address = " ";
            if (!TextUtils.isEmpty(data.address) && !data.address.equals("null")) {
                address = data.address;
            }
            String location = data.latitude + "," + data.longitude + "," + address;

            String location2 = "";
            if (rule != null && rule.position != null) {
                location2 = rule.position.latitude + "," + rule.position.longitude + "," + rule.position.address;
            }
            // The rule position overwrites data.deviceName on the record itself. So both
            // original_address and the wrk_extra_his_data record carry the rule's position string,
            // and the change stays for later taps.
            if (!TextUtils.isEmpty(location2)) {
                data.deviceName = location2;
            }
            AppLogger.info(TAG, "location=" + location + ", location2=" + location2);
            i.putExtra("address", location);
            // serverid here carries the record's extraTime, not this activity's serverId field.
            i.putExtra("serverid", data.extraTime);
            i.putExtra("pid", MoaApplication.getInstance2().getCurrentUserId());
            i.putExtra("contact", MoaApplication.getInstance2().getCurrentContact());
            i.putExtra("date", data.signTime);
            i.putExtra("worktype", wrkIndex);
            i.putExtra("user_type", 1);
            // Sends -1 when the record has no endHour.
            i.putExtra("bound_type", data.endHour != null ? data.endHour : -1);
            i.putExtra("hide_photo", true);
            i.putExtra("wrk_index", data != null ? data.reserved : 0);
            i.putExtra("is_extra", isExtra);
            i.putExtra("original_address", data.deviceName);
            i.putExtra("loc_type", data.typeA);
            i.putExtra("wrk_extra_his_data", data);
            i.putParcelableArrayListExtra("wrk_extra_data_list", (ArrayList<? extends Parcelable>) attachmentList);

            // The list of extra addresses is sent only when the rule exists and has positions.
            if (rule != null && CollectionUtils.isNotEmpty(rule.positions)) {
                i.putParcelableArrayListExtra("more_address_list", (ArrayList<? extends Parcelable>) rule.positions);
            }
            startActivity(i);
        }
    }


    /**
     * Returns the first record, in list order, whose type ordinal and index match the status and
     * which is regular (flag -1) and not extra mode. Returns null for a null or empty list, or
     * when nothing matches.
     */
    private WorkAttendanceSumSignResponse findMatchingResponse
            (List<WorkAttendanceSumSignResponse> responses, PB_WaDateStatus status) {
        if (responses == null || responses.size() == 0) {
            return null;
        }

        for (WorkAttendanceSumSignResponse signResponse : responses) {
            if (signResponse.accuracy == status.type.ordinal() && signResponse.reserved == status.index && signResponse.flag == -1 && signResponse.mode != PB_WaMode.WA_EXTRA) {
                return signResponse;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left view is handled, and it closes the screen; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;

        }
    }
}
