/*
 * Lets the user pick a follow-up reminder time on a bound form and then creates a schedule linked
 * to one customer for that time. bindTimeForm must run before any other method, because every
 * other method reads the form it stores. The picked time is kept as a Long in the form's extra,
 * next to a backup copy that isTimeChanged compares against. Clicking the form offers two preset
 * times and a custom date-time wheel; every "now" used is the device clock plus a server offset.
 * submit posts the schedule and hands the result back on the UI thread.
 */
package com.garsadex.pocket.schedule;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.ScheduleUiEntity;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RevisitRemindLogic extends BaseLogic {
    private BaseFragmentActivity activity;

    private DateTimeWheelDialog wheelDialog;

    private DateLabelFormatter wheelAdapter;

    private TextImageNormalForm timeForm;

    private MoaSelectDialog selectDialog;

    /**
     * Holds the two preset times in the same order as the first two dialog items, so the picked
     * index reads its matching time; it is cleared and rebuilt on every click of the form.
     */
    private List<Long> remindTimes = new ArrayList<Long>();

    /**
     * Server-adjusted current time captured when the form is clicked; the custom picker derives
     * its range and default from this value, not from the moment it opens.
     */
    private long baseTime;

    private long customerSid;

    private int entryType;

    /**
     * Read once at construction and added to the device clock wherever "now" is needed, so a later
     * change of the server offset is not seen by this instance.
     */
    private long timeOffset;

    @Override
    public BaseLogic configure() {
        return init();
    }

    public RevisitRemindLogic(Context context, LogicListener listener, BaseFragmentActivity activity, int entryType) {
        super(context, listener);
        this.activity = activity;
        this.entryType = entryType;
        this.timeOffset = ApplicationUtils.getServerTimeOffset();
    }

    /**
     * Runs the base configuration and returns this instance with its own type, so callers can
     * chain the methods of this class.
     */
    public RevisitRemindLogic init() {
        super.configure();
        return this;
    }

    /**
     * A picked time is stored as a Long extra, so this is the check to make before getSelectedTime
     * or submit, which both unbox that extra.
     */
    public boolean hasTime() {
        return timeForm.getExtra() instanceof Long;
    }

    /**
     * Besides storing the customer that submit links, this makes the time form visible, so the
     * form keeps whatever visibility the layout gave it until a customer is set.
     */
    public void setCustomerSid(long customerSid) {
        this.customerSid = customerSid;
        timeForm.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the form whether its current extra differs from its backup, which bindTimeForm takes
     * and backupTime refreshes.
     */
    public boolean isTimeChanged() {
        return timeForm.isChanged(timeForm.getExtra());
    }

    /**
     * A form with no time set counts as valid; only a Long earlier than the server-adjusted now
     * fails and shows a toast. Example: with the adjusted now at 10:00:00, a picked 09:59 returns
     * false and 10:01 returns true.
     */
    public boolean isTimeValid() {
        boolean ref = true;
        Object timeObj = timeForm.getExtra();
        if (timeObj instanceof Long) {
            long time = (Long) timeObj;
            if (time < System.currentTimeMillis() + timeOffset) {
                activity.showCenterToastById(R.string.next_revisit_time_cannot_be_earlier);
                ref = false;
            }
        }
        return ref;
    }

    /**
     * Unboxing throws a NullPointerException when no time is set and a ClassCastException when the
     * extra holds another type, so call hasTime first.
     */
    public long getSelectedTime() {
        return (Long) timeForm.getExtra();
    }

    /**
     * Shows the time as text built from the date, the weekday and the "HH:ss" pattern, and keeps
     * the raw milliseconds in the extra, which the other methods read.
     */
    public void setTime(long time) {
        String text = TimeUtils.formatTime(time, "yyyy-MM-dd " + TimeUtils.formatWeek(time) + " HH:ss", TimeUtils.getLocale());
        timeForm.setValue(text);
        timeForm.setExtra(time);
    }

    public void backupTime() {
        timeForm.setBackup(timeForm.getExtra());
    }

    /**
     * Start and reminder are both the picked time, the current user's server id is the only
     * participant and the customer from setCustomerSid is the only related id; a time must be set,
     * since the begin time is unboxed from the form's extra.
     */
    public void submit(final Callback callback) {
        ScheduleUiEntity uiEntity = new ScheduleUiEntity();
        uiEntity.text = context.getString(R.string.legwrk_revisit_default_content);
        uiEntity.beginTime = (Long) timeForm.getExtra();
        uiEntity.remindTime = uiEntity.beginTime;
        uiEntity.repeatType = 1;
        uiEntity.repeatEndTime = 0L;
        uiEntity.participantIds = new ArrayList<Long>();
        uiEntity.participantIds.add(ApplicationUtils.getServerId());
        uiEntity.relateIds = new ArrayList<Long>();
        uiEntity.relateIds.add(customerSid);
        uiEntity.relateModule = 5;
        Schedule schedule = uiEntity.toSchedule();
        schedule.entryType = entryType;

        // This progress indicator is dismissed only inside the response handler, and only if the
        // activity is still alive then.
        activity.showProgressResource(R.string.submitting);
        ScheduleNetService.createSchedule(schedule, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The toast, the dismissal and the caller's callback all run through
                // runOnUiThread, so they reach views on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is finishing or destroyed, the caller's callback is
                        // never called and the loading indicator is not dismissed.
                        if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                            activity.dismissLoadingSafely();
                            // On error the caller gets the original info unchanged, after a toast
                            // for its error code.
                            if (info.error) {
                                new ErrorMessages().showErrorToast(activity, info.errorCode);
                                callback.deliver(info);
                            } else {
                                // On success only the data, cast to Long, is copied into a new
                                // info object; data of another type would throw a
                                // ClassCastException here.
                                CallbackInfo<Long> newInfo = new CallbackInfo<Long>();
                                newInfo.data = (Long) info.data;
                                callback.deliver(newInfo);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 和时间控件进行绑定
     *
     * @param form
     */
    public void bindTimeForm(final TextImageNormalForm form) {
        // Stores the form that every other method reads, and takes the backup that isTimeChanged
        // compares against.
        timeForm = form;
        form.setBackup(form.getExtra());
        form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens no dialog over an activity that is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                    List<String> listItems = new ArrayList<String>();
                    remindTimes.clear();
                    // Example: if the adjusted now is Monday 15:20, c becomes Monday 10:00:00.000;
                    // adding 3 days gives Thursday 10:00, and adding 4 more gives the next Monday
                    // 10:00, seven days after today's date whatever the current hour.
                    baseTime = timeOffset + System.currentTimeMillis();
                    Calendar c = TimeUtils.toCalendar(baseTime);
                    TimeUtils.clearFields(c, new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND});
                    c.set(Calendar.HOUR_OF_DAY, 10);

                    String partFormat = context.getString(R.string.date_format_MMddHHmm_chinese);
                    String wholeFormat = context.getString(R.string.date_format_yyyyMMddHHmm_chinese);

                    c.add(Calendar.DAY_OF_MONTH, 3);
                    long time3Days = c.getTimeInMillis();
                    String days3 = TimeUtils.formatTimeByYear(time3Days, partFormat, wholeFormat, TimeUtils.getLocale(), baseTime);
                    // Each label carries the day count and the formatted preset time; the time
                    // itself goes into remindTimes at the same index.
                    listItems.add(context.getString(R.string.d_days_later_s, 3, days3));
                    remindTimes.add(time3Days);

                    c.add(Calendar.DAY_OF_MONTH, 4);
                    long time7Days = c.getTimeInMillis();
                    String days7 = TimeUtils.formatTimeByYear(time7Days, partFormat, wholeFormat, TimeUtils.getLocale(), baseTime);
                    listItems.add(context.getString(R.string.d_days_later_s, 7, days7));
                    remindTimes.add(time7Days);
                    // This third item, index 2, opens the custom wheel and has no entry in
                    // remindTimes.
                    listItems.add(context.getString(R.string.template_custom));
                    selectDialog = new MoaSelectDialog(context, R.string.select_remind_time, listItems, new MoaSelectDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int which, String selResult) {
                            switch (which) {
                                case 0:
                                case 1:
                                    // Indices 0 and 1 read their preset from remindTimes and set
                                    // the text and extra the same way setTime does.
                                    String weekDayFull = TimeUtils.formatWeek(remindTimes.get(which));
                                    String timeStr = TimeUtils.formatTime(remindTimes.get(which), "yyyy-MM-dd " + weekDayFull + " HH:ss",
                                            TimeUtils.getLocale());
                                    form.setValue(timeStr);
                                    form.setExtra(remindTimes.get(which));
                                    break;
                                case 2: {
                                    if (selectDialog != null) {
                                        selectDialog.dismissDialog();
                                    }

                                    Calendar c1 = TimeUtils.toCalendar(baseTime);
                                    // 上限为1年
                                    Calendar c2 = TimeUtils.toCalendar(baseTime);
                                    Calendar c3 = TimeUtils.toCalendar(baseTime);
                                    // The range runs from 3 months before to 9 months after
                                    // baseTime; a baseTime of 15 June gives 15 March to the next
                                    // 15 March. Times before now can be picked here and are turned
                                    // down only by isTimeValid.
                                    c2.add(Calendar.MONTH, -3);
                                    c3.add(Calendar.MONTH, 9);

                                    // Default selection is the day after baseTime at 10:00, with
                                    // minutes and seconds cleared.
                                    c1.add(Calendar.DAY_OF_MONTH, 1);
                                    c1.set(Calendar.HOUR_OF_DAY, 10);
                                    TimeUtils.clearFields(c1, new int[]{Calendar.SECOND, Calendar.MINUTE});
                                    // 日历适配器
                                    if (wheelAdapter == null) {
                                        wheelAdapter = new DateLabelFormatter(context);
                                    }

                                    if (wheelDialog == null) {
                                        // 创建对话框
                                        wheelDialog = new DateTimeWheelDialog(context, c2, c3,
                                                c1, new int[]{Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE},
                                                new int[]{2, 1, 1}, wheelAdapter, false);
                                        wheelDialog.setTitle(R.string.select_remind_time);
                                        wheelDialog.setConfirmListener(new WheelDialog.ConfirmListener() {
                                            @Override
                                            public boolean confirm(Context context, WheelDialog dialog, int... index) {
                                                Calendar calendar = ((DateTimeWheelDialog) dialog).getSelectedDate();
                                                // Seconds and milliseconds are cleared, so the
                                                // stored time is a whole minute before it goes
                                                // through setTime.
                                                TimeUtils.clearFields(calendar, new int[]{Calendar.SECOND, Calendar.MILLISECOND});
                                                long time = calendar.getTimeInMillis();
                                                setTime(time);
                                                return true;
                                            }
                                        });
                                    }

                                    wheelDialog.show();
                                    break;
                                }
                            }
                        }
                    }, new MoaSelectDialog.SelectItem[0]);
                    selectDialog.showDialog();
                }
            }
        });
    }
}
