/*
 * Drives the shared form for creating a schedule entry: the content text, a start time, a repeat
 * rule with an optional end date, and linked customers. Tapping each form row opens a picker: a
 * date-time wheel for the start, and other screens for the repeat type, the repeat end and the
 * customers. onActivityResult routes each screen's result by request code into the fields, then
 * refreshes that row's text. Before submitting, shouldSubmit runs three time checks in order
 * against the device clock shifted by a server offset. A yes in a warning dialog resumes the
 * remaining checks and submits.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.comparator.DescendingNumberComparator;
import com.garsadex.pocket.customer.activity.choose.CustmChooseParamFactory;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.customer.CustomerSelectionDisplay;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.DateLabelFormatter;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.pojo.RemindTimeOption;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日程提交界面
 */
public abstract class ScheduleBaseSubmitActivity extends BaseSubmitActivity {

    /**
     * The regex "(.|\\s)+" needs at least one character, and whitespace counts, so only an empty
     * box fails.
     */
    @FormField(index = 1, flag = 2, type = 1)
    @Validate(message = R.string.enter_schedule_content, validateType = 1, tipType = 1, regex = "(.|\\s)+")
    @Backup
    public FormEditText contentInput;

    /**
     * Start time in epoch milliseconds. When it is picked on the wheel, seconds and milliseconds
     * are zeroed before it is stored.
     */
    @FormField(isValue = true, index = 2)
    public long scheduleTime;
    /**
     * Repeat code copied from RepeatTypeVo.code. The checks below treat 1 as a one-time entry.
     * refreshRepeatView also handles 2 (every N days), 3 (weekly), 4 (monthly) and 5 (yearly).
     */
    @FormField(isValue = true, index = 3)
    public int repeatType;

    /**
     * Zero means the repeat has no end. A chosen date arrives as 23:59 of that day, set by
     * RepeatEndResultHandler.
     */
    @FormField(isValue = true, index = 4)
    public long endOfRepeat;

    public long betweenOption;

    protected RemindTimeOption between;

    /**
     * Interval for code 2, taken from the result extra with a default of 1. Yearly repeats force
     * it to 1.
     */
    @FormField(isValue = true, index = 8)
    public int repeatFrequency;
    /**
     * Day indexes for weekly or monthly repeats. Monthly text prints each value plus one, so 0
     * shows as the 1st. Weekly text uses the value directly as an index into the week-name array.
     */
    @FormField(isValue = true, index = 9)
    public ArrayList<Integer> repeatDays;

    protected RepeatTypeVo repeatTypeVo;

    /**
     * Whether an end date was chosen. refreshEndOfRepeatView resets endOfRepeat to 0 when this is
     * false.
     */
    protected boolean hasEndOfRepeat;

    /**
     * Server-minus-device offset in milliseconds, loaded in onShowLoading. It stays 0 until then,
     * and every "now" comparison adds it.
     */
    protected long timeOffset;

    private String[] weekNames;

    /**
     * getErrorMessage returns "ok" or "no" for this list. "ok" is the same text as this
     * annotation's regex.
     */
    @FormField(index = 10, isValue = true)
    @SaveInstance
    @CollectionType(collectionClass = ArrayList.class, itemType = @CollectionItemType(type = Long.class))
    @Validate(message = R.string.please_select_custm, customValue = true, tipType = 2, regex = "ok")
    public ArrayList<Long> customerIds = new ArrayList<Long>();
    protected CustomerSelectionDisplay customerDisplay;
    @CollectionType(collectionClass = ArrayList.class, itemType = @CollectionItemType(type = Parcelable.class))
    @SaveInstance
    public ArrayList<CustomerLineVo> customerVos = new ArrayList<CustomerLineVo>();

    private List<Contact> contacts = new ArrayList<Contact>();
    private List<Group> groups = new ArrayList<Group>();

    /**
     * Answers "no" only when the object is this instance's customerIds list and that list is
     * empty. Any other object, and a non-empty list, gets "ok".
     */
    @Override
    public String getErrorMessage(Object obj) {
        if (obj == customerIds && customerIds.size() <= 0) {
            return "no";
        }

        return "ok";
    }

    /**
     * 检查日期开始时间是否小于现在时间, 如果是, 提示, 让用户选
     */
    private boolean checkStartTimeNotPast() {
        // 如果是仅一次的日程 判断 开始时间是否是一个已经过了的时间
        if (repeatType == 1) {
            // Applies only to one-time entries. A negative comparison means the start is before
            // the server-adjusted now.
            long r = TimeUtils.compareTime(scheduleTime, System.currentTimeMillis() + timeOffset);
            if (r < 0) {
                // 在现在时间之前的开始时间的警告
                MoaAlertDialog.Builder b = new MoaAlertDialog.Builder(ScheduleBaseSubmitActivity.this);
                b.setMessage(getString(R.string.schedule_time_is_before_now)).setNegativeText(getString(R.string.no))
                        .setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 如果结束时间不在现在之前, 才管结束时间是否大于开始时间
                                if (checkEndTimeNotPast()) {
                                    if (checkEndAfterStart()) {
                                        // 那就提交, 哐当哐当的
                                        submitForm();
                                    }
                                }
                            }
                        }).show();
                // Returning false stops shouldSubmit at once. A yes in the dialog reruns the two
                // later checks and submits only if both pass.
                return false;
            }
        }
        return true;
    }

    /**
     * 检查结束的重复日期是否已经过去了
     */
    private boolean checkEndTimeNotPast() {
        // 非一次的日程 重复结束时间是否是已经过的时间
        if (repeatType != 1) {
            if (endOfRepeat != 0) {
                // Applies to repeating entries with an end set. The end is compared to the
                // server-adjusted now, as the start check does.
                long d = TimeUtils.compareTime(endOfRepeat, System.currentTimeMillis() + timeOffset);
                if (d < 0) {
                    MoaAlertDialog.Builder b = new MoaAlertDialog.Builder(ScheduleBaseSubmitActivity.this);
                    b.setMessage(getString(R.string.schedule_end_time_is_before_now))
                            .setNegativeText(getString(R.string.no))
                            .setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 提示框的结束时间大于现在时间的警告
                                    // 那就管结束时间是否大于开始时间
                                    if (checkEndAfterStart()) {
                                        // 那就提交, 哐当哐当的
                                        submitForm();
                                    }
                                }
                            }).show();
                    // A yes skips this check and goes straight to the end-after-start check before
                    // submitting.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查结束时间是否大于开始时间
     */
    private boolean checkEndAfterStart() {
        // 如果结束时间不是0的话
        if (repeatType != 1) {
            if (endOfRepeat != 0) {
                // 再次, 判断结束时间是不是在开始时间之后, 如果不是的话
                long k = TimeUtils.compareTime(endOfRepeat, scheduleTime);
                // A negative result means the repeat end is before the start. This dialog has a
                // single button and no listener, so it only blocks submission.
                if (k < 0) {
                    MoaAlertDialog.Builder b = new MoaAlertDialog.Builder(ScheduleBaseSubmitActivity.this,
                            MoaAlertDialog.AlertButtonStyle.ONE);
                    b.setMessage(getString(R.string.time_of_end_of_schedule_cannot_be_ahead_of_schedule_time)).show();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean shouldSubmit() {
        // Checks run in order: start not past, end not past, end after start. The first failure
        // returns false. A failing check may already have shown a dialog that submits on its own.
        boolean r = true;
        if (checkStartTimeNotPast()) {
            r = r && true;
        } else {
            return false;
        }
        if (checkEndTimeNotPast()) {
            r = r && true;
        } else {
            return false;
        }
        if (checkEndAfterStart()) {
            r = r && true;
        } else {
            return false;
        }
        return r;
    };

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // 加载时间戳
        loadTimeOffset();
    }

    private void loadTimeOffset() {
        // Refreshed whenever loading is shown, so the comparisons use a recent server offset.
        timeOffset = ApplicationUtils.getServerTimeOffset();
    }

    @Override
    protected void onSubmitData() {
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Rebinds the content box and the four tappable rows. The listeners set in onLoadFinished2
        // and every refresh method rely on these fields.
        contentInput = (FormEditText) findViewById(R.id.et_content);
        scheduleTimeForm = (TextImageNormalForm) findViewById(R.id.tinf_schedule_time);
        repeatTypeForm = (TextImageNormalForm) findViewById(R.id.tinf_repeat_type);
        endOfRepeatForm = (TextImageNormalForm) findViewById(R.id.tinf_end_of_repeat);
        customersForm = (TextImageNormalForm) findViewById(R.id.tinf_custms);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // All four rows share this activity as listener, and onClick dispatches on the view id.
        scheduleTimeForm.setOnClickListener(this);
        repeatTypeForm.setOnClickListener(this);
        endOfRepeatForm.setOnClickListener(this);
        customersForm.setOnClickListener(this);

    }

    @Override
    protected int getFormId() {
        return 0;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_schedule_base_submit;
    }

    protected void initPictureLayout() {
        // The row's extra holds the start time as a Long, set by refreshScheduleTimeView. Without
        // it the picker cannot choose an initial value, so a toast is shown instead.
        final Object obj = scheduleTimeForm.getExtra();
        if (obj == null || !(obj instanceof Long)) {
            showToast(R.string.data_missed_quit_and_retry);
            return;
        }

        long now = System.currentTimeMillis();
        // The wheel spans from three months before to nine months after the server-adjusted now.
        // For a server time of 15 May, the range is 15 February to 15 February of the next year.
        long nowTime = now + timeOffset;
        // 开始时间，在当前服务器时间的3个月前
        Calendar begin = TimeUtils.getCalendar();
        begin.setTimeInMillis(nowTime);
        begin.add(Calendar.MONTH, -3);

        // 9个月后
        Calendar end = TimeUtils.getCalendar();
        end.setTimeInMillis(nowTime);
        end.add(Calendar.MONTH, 9);

        // 设置时间滚轮初始选中时间
        Calendar selected = TimeUtils.getCalendar();
        // The wheel opens on the current start time. The field and step arrays below are passed to
        // the dialog as given.
        selected.setTimeInMillis((Long) obj);

        int[] fields = new int[] { Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE };
        int[] times = new int[] { 2, 1, 1 };

        DateTimeWheelDialog dialog = new DateTimeWheelDialog(this, begin, end, selected, fields, times,
                new DateLabelFormatter(this), false);

        dialog.setTitle(R.string.select_schedule_time);
        dialog.setConfirmListener(new WheelDialog.ConfirmListener() {

            @Override
            public boolean confirm(Context context, WheelDialog d, int... clicks) {
                DateTimeWheelDialog dialog = (DateTimeWheelDialog) d;
                Calendar cal = dialog.getSelectedDate();

                // Zeroing seconds and milliseconds keeps the stored start on a whole minute.
                TimeUtils.clearFields(cal, new int[] { Calendar.SECOND, Calendar.MILLISECOND });

                setScheduleTime(cal);

                return true;
            }
        });

        dialog.show();
    }

    protected void setScheduleTime(Calendar cal) {
        scheduleTime = cal.getTimeInMillis();
        refreshScheduleTimeView();
    }

    protected void gotoRepeatTypeSelect() {
        // The current repeat state goes to the selection screen. Its result comes back under
        // request code 10200 and is read by handleTakenPhoto.
        ScheduleNavigator.startRepeatTypeSelect(this, repeatTypeVo, repeatFrequency, repeatDays, scheduleTime,
                10200);
    }

    protected void showEndOfRepeatDialog() {
        TimeRange range = new TimeRange();
        Object temp = scheduleTimeForm.getExtra();
        Long selectedEnd;
        // The start time must already be shown on its row. It becomes range.start, which
        // EndDateSelector uses to reject end dates before it.
        if (temp != null && temp instanceof Long) {
            selectedEnd = (Long) endOfRepeatForm.getExtra();
            // With no end chosen yet, the wheel opens on the start date. Otherwise it opens on the
            // chosen end.
            range.end = selectedEnd == null ? (Long) temp : selectedEnd;
            range.start = (Long) temp;
        } else {
            showToast(R.string.not_select_remind_time_yet); // 没找到日程开始时间
            return;
        }

        ArrayList<java.io.Serializable> list = new ArrayList<java.io.Serializable>();
        list.add(getString(R.string.repeat_all_the_time));
        list.add(getString(R.string.date_of_end)
                + (selectedEnd == null ? "" : "(" + TimeUtils.formatTime(selectedEnd, "yyyy-MM-dd",
                        TimeUtils.getTimeZone()) + ")"));

        // Opens a two-item list: index 0 is "repeat forever", index 1 is the end date. Index 1 is
        // preselected when an end already exists. EndDateSelector handles taps,
        // RepeatEndResultHandler handles back, and the result returns as 10201.
        AppRouter.SelectIntents.startSingleSelect(this, getString(R.string.end_of_repeat), list,
                selectedEnd != null ? 1 : 0, null, new EndDateSelector(), range,
                AppRouter.SelectIntents.ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0,
                new RepeatEndResultHandler(), 1, TextUtils.TruncateAt.MIDDLE, false, true, 10201);
    }

    protected void chooseCustomers() {
        AppRouter.CustomerIntents.startCustmMultipleChoose(this, 10203,
                CustmChooseParamFactory.createParam(this, customerVos, getSelectedCustomer()));
    }
    
    protected CustomerLineVo getSelectedCustomer() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tinf_schedule_time:
            initPictureLayout(); // 提醒时间单击
            break;

        case R.id.tinf_repeat_type:
            gotoRepeatTypeSelect(); // 重复类型单击
            break;

        case R.id.tinf_end_of_repeat:
            showEndOfRepeatDialog(); // 重复结束时间
            break;

        case R.id.tinf_custms:
            chooseCustomers(); // 关联客户
            break;

        default:
            super.onClick(view);
        }

    }

    /**
     * 获取重复时间类型
     */
    private void handleTakenPhoto(Intent data) {
        // Only the fields that fit the type are updated. For example, choosing weekly keeps the
        // old repeatFrequency. The type code is then copied into repeatType, and the row text is
        // rebuilt.
        RepeatTypeVo type = (RepeatTypeVo) data.getParcelableExtra("extra_repeat_type");
        if (type.code == 2) {
            // 每N天重复
            repeatFrequency = data.getIntExtra("extra_repeat_frequency", 1);
        } else if (type.code == 3 || type.code == 4) {
            // 每周重复||每月重复
            ArrayList<Integer> days = data.getIntegerArrayListExtra("extra_repeat_days");
            // 对日期排序
            Collections.sort(days, new DescendingNumberComparator());
            // The list is sorted in place with DescendingNumberComparator before it replaces
            // repeatDays.
            repeatDays = days;
        } else if (type.code == 5) {
            // 每年重复
            repeatFrequency = 1;
        }
        repeatTypeVo = type;
        repeatType = type.code;
        refreshRepeatView();
    }

    /**
     * 结束时间
     */
    private void handleSelectedPhotos(Intent data) {
        // RepeatEndResultHandler puts this extra for a chosen date. EndDateSelector's "forever"
        // choice returns only a selected index, which lands in the else branch and clears the end.
        if (data.hasExtra("extra_end_of_repeat")) {
            hasEndOfRepeat = true;
            endOfRepeat = data.getLongExtra("extra_end_of_repeat", 0);
            refreshEndOfRepeatView();
        } else {
            hasEndOfRepeat = false;
            endOfRepeat = 0;
            refreshEndOfRepeatView();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCustomersResult(Intent data) {
        ArrayList<Long> ids = (ArrayList<Long>) data
                .getSerializableExtra("extra_customer_sids_selected");
        List<CustomerLineVo> customerVos = data.getParcelableArrayListExtra("extra_customer_vos_selected");
        removePhotos(customerVos, ids);
    }

    @SuppressWarnings("unchecked")
    public void removePhotos(List<CustomerLineVo> customerVos, List<Long> ids) {
        // Both lists are cleared and refilled instead of replaced. A null argument leaves that
        // list empty, which makes getErrorMessage report "no" for customerIds.
        this.customerIds.clear();
        if (ids != null) {
            this.customerIds.addAll(ids);
        }
        this.customerVos.clear();
        if (customerVos != null) {
            this.customerVos.addAll(customerVos);
        }
        // The display helper is created on first use and capped at 3. formatNames then builds the
        // row text from the refilled customerVos.
        if (customerDisplay == null) {
            customerDisplay = new CustomerSelectionDisplay(this, this).init();
            customerDisplay.setMaxCount(3);
        }
        customersForm.setValue(customerDisplay.formatNames(this.customerVos));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. RepeatEndResultHandler's finish without a result
        // lands here, so the previous end date stays.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case 10200:
            handleTakenPhoto(data);
            break;
        case 10201:
            handleSelectedPhotos(data);
            break;
        case 10203:
            handleCustomersResult(data);
            break;
        default:
            break;
        }
    }

    /**
     * Serializable so it can travel to the single-select screen. start is the schedule start, and
     * end is the wheel's initial date when no end has been picked in the dialog.
     */
    public static class TimeRange implements Serializable {
        public long start;
        public long end;
    }

    protected void refreshRepeatView() {
        RepeatTypeVo type = repeatTypeVo;
        int frequency = repeatFrequency;
        ArrayList<Integer> days = repeatDays;
        // repeatTypeVo is dereferenced, so it must be set before this is called. A one-time entry
        // hides the end-of-repeat row, and a repeating entry shows it.
        if (type.code == 1) {
            endOfRepeatForm.setVisibility(View.GONE); // 一次性日程，去掉 结束重复
            repeatTypeForm.setValue(getString(R.string.never_repeat));
            repeatTypeForm.setBottomDividerIndent(false);
        } else {
            repeatTypeForm.setBottomDividerIndent(true);
            endOfRepeatForm.setVisibility(View.VISIBLE);
            if (type.code == 2) {
                repeatTypeForm.setValue(repeatFrequencyText(frequency));
            } else if (type.code == 3) {
                repeatTypeForm.setValue(weekRepeatText(days));
            } else if (type.code == 4) {
                repeatTypeForm.setValue(monthRepeatText(days));
            } else if (type.code == 5) {
                repeatTypeForm.setValue(getString(R.string.every_one_year_a_time));
            }
        }
        // The end row is refreshed in every case, even when it is hidden.
        refreshEndOfRepeatView();
    }

    @Backup
    public TextImageNormalForm scheduleTimeForm;

    protected void refreshScheduleTimeView() {
        Calendar cal = TimeUtils.toCalendar(scheduleTime);
        long time = scheduleTime;

        String showDate = TimeUtils.formatTime(time, getString(R.string.time_format_m_d),
                getString(R.string.year_month_day), null, ApplicationUtils.getCurrentTime());

        // The week-name array is loaded once and reused on later refreshes.
        if (weekNames == null) {
            weekNames = getResources().getStringArray(R.array.sign_week_arrays);
        }

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one. A Wednesday gives
        // 4 and uses weekNames[3].
        if (dayOfWeek != -1 && weekNames != null && dayOfWeek <= weekNames.length) {
            showDate += " " + weekNames[dayOfWeek - 1];
        }

        String showTime = TimeUtils.formatTime(time, "HH:mm", TimeUtils.getTimeZone());

        showDate += " " + showTime;
        scheduleTimeForm.setValue(showDate);
        // The raw start time is stored as the row extra. initPictureLayout and
        // showEndOfRepeatDialog read it back from there.
        scheduleTimeForm.setExtra(time);
    }

    @Backup
    public TextImageNormalForm endOfRepeatForm;

    protected void refreshEndOfRepeatView() {
        // With no end, the extra is cleared and endOfRepeat reset to 0. showEndOfRepeatDialog then
        // sees no chosen end.
        if (!hasEndOfRepeat) {
            endOfRepeatForm.setValue(R.string.repeat_all_the_time);
            endOfRepeatForm.setExtra(null);
            endOfRepeat = 0;
        } else {
            String showTime = TimeUtils.formatTime(endOfRepeat, "yyyy-MM-dd", TimeUtils.getTimeZone());
            endOfRepeatForm.setValue(showTime);
            endOfRepeatForm.setExtra(endOfRepeat);
        }
    }

    @Backup
    public TextImageNormalForm repeatTypeForm;

    protected String repeatFrequencyText(int frequency) {
        // A frequency of 1 uses its own text. Any other value fills the N-day format string.
        String text = frequency == 1 ? getString(R.string.every_one_day_a_time) : getString(
                R.string.every_n_day_a_time, frequency);
        return text;
    }

    protected String weekRepeatText(List<Integer> days) {
        StringBuilder sb = new StringBuilder();
        String[] weekTimes = getResources().getStringArray(R.array.week_time_arrrays);
        sb.append(getString(R.string.staff_schedule_every));
        String commaText = null;
        for (int i = 0; i < days.size(); i++) {
            Integer day = days.get(i);

            if (i > 0) {
                if (commaText == null)
                    commaText = getString(R.string.comma);
                sb.append(commaText);
            }
            // Each day value is used directly as an index into the week-time array, so it must lie
            // inside that array.
            sb.append(weekTimes[day]);

        }
        return sb.toString();
    }

    protected String monthRepeatText(List<Integer> days) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.staff_schedule_every_month));
        String commaText = null;
        String riText = null;
        for (int i = 0; i < days.size(); i++) {
            int day = days.get(i);
            if (i > 0) {
                if (commaText == null)
                    commaText = getString(R.string.comma);
                sb.append(commaText);
            }
            if (riText == null)
                riText = getString(R.string.unit_ri);
            // Values are zero-based day numbers, so 0 and 14 print as 1 and 15 followed by the day
            // unit.
            sb.append(day + 1).append(riText);
        }
        return sb.toString();
    }

    @Backup
    public TextImageNormalForm customersForm;

    /**
     * 选择结束时间用的结束时间选择器
     */
    public static class EndDateSelector implements SingleSelectActivity.ItemActionListener,
            WheelDialog.ConfirmListener {
        /**
         * Set from rangeValue when the end-date item is tapped. confirm reads range.start, so the
         * wheel must be opened through onSelect first.
         */
        TimeRange range;
        private Long selectedEnd;
        private List<Serializable> selectedList;
        /**
         * Long.MIN_VALUE marks the server offset as not yet loaded. It is fetched once per
         * selector instance.
         */
        private long minTime = Long.MIN_VALUE;

        @Override
        public boolean canSelect(AbsListSelectActivity context) {
            return true;
        }

        @Override
        public boolean onSelect(AbsListSelectActivity context, List<Serializable> dataList,
                Serializable item, Serializable rangeValue) {
            selectedList = dataList;

            // Index 0 ("forever") returns only the selected index and finishes. The caller sees no
            // end-of-repeat extra and clears the end.
            int position = dataList.indexOf(item);

            if (position == 0) {
                Intent data = new Intent();
                data.putExtra("extra_selected_index", position);
                context.setResult(RESULT_OK, data);
                context.finish();
                return true;
            } else {
                // Any other index opens a date wheel of year, month and day, spanning twenty years
                // either side of the server-adjusted now. The method returns false so the list
                // stays open.
                range = (TimeRange) rangeValue;
                // 获取服务器时间偏移
                if (minTime == Long.MIN_VALUE) {
                    minTime = ApplicationUtils.getServerTimeOffset();
                }

                long now = System.currentTimeMillis();
                now += minTime;

                int[] fields = new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
                int[] times = null;

                DateTimeWheelDialog.WheelTextFormatter formatter = new DateTimeWheelDialog.WheelTextFormatter() {
                    @Override
                    public String format2(int toFormat, Calendar rollingDate,
                            boolean showSecond, int field) {
                        String text = null;
                        switch (field) {
                        case Calendar.YEAR:
                            text = toFormat + "年";
                            break;
                        case Calendar.MONTH:
                            text = (toFormat + 1) + "月";
                            break;
                        case Calendar.DAY_OF_MONTH:
                            text = toFormat + "日";
                            break;
                        case Calendar.HOUR_OF_DAY:
                            text = toFormat + "时";
                            break;
                        case Calendar.MINUTE:
                            text = toFormat + "分";
                            break;
                        default:
                            break;
                        }
                        return text;
                    }
                };
                Calendar begin = TimeUtils.getCalendar();
                begin.setTimeInMillis(now);
                begin.add(Calendar.YEAR, -20); // 开始时间，在当前服务器时间的20年前

                Calendar end = TimeUtils.getCalendar();
                end.setTimeInMillis(now);
                end.add(Calendar.YEAR, 20); // 服务器时间的前推+- 20年

                Calendar selected = TimeUtils.getCalendar();
                // The wheel opens on the last date confirmed in this dialog, or else range.end.
                // The time of day is cleared so only the date counts.
                selected.setTimeInMillis(selectedEnd == null ? range.end : selectedEnd);
                TimeUtils.clearTime(selected);

                DateTimeWheelDialog dialog = new DateTimeWheelDialog(context, begin, end, selected,
                        fields, times, formatter, true);

                dialog.setTitle(R.string.select_end_of_schedule);
                dialog.setConfirmListener(this);

                dialog.show();
            }

            return false;
        }

        @Override
        public boolean confirm(Context context, WheelDialog d, int... clicks) {
            DateTimeWheelDialog dialog = (DateTimeWheelDialog) d;
            Calendar cal = dialog.getSelectedDate();

            long time = cal.getTimeInMillis();
            // The picked midnight plus one day minus one minute is that day's 23:59. It is
            // rejected only if even that is before the start. For example, a start at 10:00 on the
            // same day passes.
            selectedEnd = time;

            // 所选日期的最后一分钟是否早于开始时间
            if (selectedEnd + 86400 * 1000 - 60 * 1000 < range.start) {
                ((AbsListSelectActivity) context)
                        .showToastById(R.string.time_of_end_of_schedule_cannot_be_ahead_of_schedule_time);
                return false;
            }

            String showDate = TimeUtils.formatTime(time, "yyyy-MM-dd", TimeUtils.getTimeZone());

            // The list item's label is rewritten to show the date, and index 1 is selected.
            // RepeatEndResultHandler later parses the date back out of this label.
            if (selectedList != null && selectedList.size() >= 2) {
                selectedList.set(1, context.getString(R.string.date_of_end) + "(" + showDate + ")");

                ((SingleSelectActivity) context).setSelectedIndex(1);

                ((SingleSelectActivity) context).notifyDataChanged();
            }

            return true;
        }
    }

    /**
     * 自定义结束日期选择的返回结果
     */
    public static class RepeatEndResultHandler implements SingleSelectActivity.OnBackListener {

        @Override
        public boolean canGoBack(AbsListSelectActivity context) {
            return true;
        }

        @Override
        public void onBack(AbsListSelectActivity context, List<Serializable> dataList, int position,
                Serializable item, Serializable rangeValue) {
            // Only index 1 carries a date. Any other position finishes with no result, which
            // onActivityResult ignores.
            if (position == 1) {
                // The pattern pulls the first yyyy-MM-dd run out of the label. A label with no
                // date, such as an end entry never confirmed, shows a toast and keeps the screen
                // open.
                Pattern datePattern = Pattern.compile("\\d{4,4}\\-\\d{1,2}\\-\\d{1,2}");

                String text = (String) item;

                Matcher matcher = datePattern.matcher(text);

                if (matcher.find()) {
                    text = text.substring(matcher.start(), matcher.end());
                    long result = Long.MIN_VALUE;
                    try {
                        long time = TimeUtils.parse(text, "yyyy-MM-dd", TimeUtils.getTimeZone());

                        Calendar cal = TimeUtils.toCalendar(time);

                        TimeUtils.clearTime(cal);

                        result = cal.getTimeInMillis();

                    } catch (Exception e) {
                        context.logMessage(Log.getStackTraceString(e));
                        context.showToastById(R.string.time_format_wrong);
                        return;
                    }

                    Intent data = new Intent();
                    // The end is stored as 23:59 of the parsed day. This matches the last-minute
                    // check in EndDateSelector.confirm.
                    data.putExtra("extra_end_of_repeat", result + 86400 * 1000 - 1 * 60 * 1000);
                    context.setResult(RESULT_OK, data);
                    context.finish();
                } else {
                    context.showToastById(R.string.time_format_wrong);
                    context.logMessage("选择结束重复时间出错");
                }
            } else {
                context.finish();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object runTask(int action, int type, Object... params) {
        return super.runTask(action, type, params);
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public void onTaskResult(int action, int type, Object result) {
        super.onTaskResult(action, type, result);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
