/*
 * Lets the user edit a work-attendance schedule on a calendar. A weekly cycle, per-date overrides
 * and excluded rest days arrive in the launching Intent, are edited in place, and go back as the
 * activity result. onCreate reads the extras and wires the views; init then reconciles the lists,
 * shifts weekdays into the calendar's numbering and paints the calendar. Tapping a day rebuilds
 * currentData and its time rows, and the switch button and time dialogs change defineList and
 * excludeDates, each change followed by refreshCalendar so the calendar marks match the lists.
 * Leaving by back or the title button shifts the weekdays back and returns the three lists.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CalendarView;
import com.garsadex.pocket.ui.widget.WorkAttendanceCalendarView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NetworkUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.DefineTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 指定日期
 */
public class WorkAttendanceDefineTime extends BaseFragmentActivity implements View.OnClickListener, DefineTimeItem.ClickListener {
    /**
     * 日历
     */
    protected WorkAttendanceCalendarView calendarView;
    /**
     * 选择的日期
     */
    protected TextView dateText;
    /**
     * 切换上班/休假
     */
    protected TextView switchWorkdayText;
    /**
     * "本日休息"文本
     */
    protected TextView holidayText;
    /**
     * 修改上班时间
     */
    protected LinearLayout changeTimeLayout;
    /**
     * 当前选择的日期的签到时间
     */
    protected TwiceData currentData;
    /**
     * 周循环数据
     */
    protected ArrayList<TwiceData> selectList;
    /**
     * 指定日期签到数据
     */
    protected ArrayList<TwiceData> defineList;
    /**
     * 排除日期
     */
    protected ArrayList<Long> excludeDates = new ArrayList<Long>();
    /**
     * 签到时间选项容器
     */
    protected LinearLayout container;
    /**
     * 基础签到选项
     */
    protected List<RepeatTimeItem> baseTimes;
    /**
     * 选项
     */
    protected List<DefineTimeItem> timeItems = new ArrayList<DefineTimeItem>();
    /**
     * Read from the "is_one" extra, defaulting to true when absent; it picks the dialog titles,
     * whether unselected rows are hidden, and whether tapping a set time edits it directly or
     * first offers cancel/modify.
     */
    protected boolean singleMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before init, because init reads the lists and calendarView that
        // initViews assigns.
        setContentView(R.layout.activity_workattendance_definetime);
        initViews();
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initViews() {
        // The extra keys read here are the same keys finishWithResult writes back, so the caller
        // sends and receives the data under matching names.
        singleMode = getIntent().getBooleanExtra("is_one", true);
        baseTimes = getIntent().getParcelableArrayListExtra("base_pos");
        selectList = getIntent().getParcelableArrayListExtra("select_pos");
        defineList = getIntent().getParcelableArrayListExtra("define_pos");
        // The conversion can yield null when the extra is missing; replacing it with an empty list
        // lets later contains/add/remove calls on excludeDates run without null checks.
        excludeDates = StringUtils.toLongList(getIntent().getLongArrayExtra("exclude_date"));
        if (excludeDates == null) {
            excludeDates = new ArrayList<Long>();
        }

        TitleBar.create(this, this, this, this, R.string.setting_calendar, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);

        calendarView = (WorkAttendanceCalendarView) findViewById(R.id.calendarview);
        dateText = (TextView) findViewById(R.id.date);
        switchWorkdayText = (TextView) findViewById(R.id.switch_workday);
        holidayText = (TextView) findViewById(R.id.holiday);
        changeTimeLayout = (LinearLayout) findViewById(R.id.chang_time);

        // The detail panel stays hidden until a day is tapped, since it describes currentData,
        // which has no value yet.
        setLayoutVisible(View.GONE);

        container = (LinearLayout) findViewById(R.id.container);
        switchWorkdayText.setOnClickListener(this);
        // Moving to another month hides the detail panel and reapplies the selection, so the panel
        // never shows data for a day that is no longer on screen.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChoosedListener() {
            @Override
            public void onPrevious(Calendar newCalendar) {
                setLayoutVisible(View.GONE);
                calendarView.updateSelection();
            }

            @Override
            public void onNext(Calendar newCalendar) {
                setLayoutVisible(View.GONE);
                calendarView.updateSelection();
            }
        });
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar selectedDate) {
                if (selectedDate != null) {
                    WorkAttendanceDefineTime.this.onDateSelected(selectedDate);
                }
            }
        });
        // baseTimes supplies the default time rows for days that match neither list, so the screen
        // cannot work without it.
        if (baseTimes == null) {
            // 初始化数据错误
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    protected void init() {
        // Duplicates are removed first, while the weekday values are still in the caller's
        // numbering, before nextWeekday shifts both lists.
        removeDuplicateDefines();
        nextWeekday(selectList, 1);
        nextWeekday(defineList, 2);

        // setCurrentDate(null) gives the calendar a range starting at the device clock so
        // refreshCalendar has something to draw; setDefaultDate then resets the range from the
        // server-adjusted time.
        setCurrentDate(null);
        refreshCalendar();
        setDefaultDate();
    }

    /**
     * 查找出与周循环冲突的指定日期,并从指定日期中移除
     */
    protected void removeDuplicateDefines() {
        // Only matters when a weekly cycle exists: any defined date that selectList.contains (by
        // TwiceData equality) is redundant and is dropped.
        if (selectList != null && selectList.size() != 0) {
            // Matches are gathered into a separate list and removed afterwards, because
            // removeDefine edits defineList and removing inside the for-each over defineList would
            // break that iteration.
            ArrayList<TwiceData> list = new ArrayList<TwiceData>();
            if (defineList != null && defineList.size() > 0) {
                for (TwiceData data : defineList) {
                    if (selectList.contains(data)) {
                        // 在周循环中出现则从指定日期中移除
                        list.add(data);
                    }
                }
                if (list.size() > 0) {
                    for (TwiceData data : list) {
                        removeDefine(data);
                    }
                }
            }
        }
    }

    protected void refreshCalendar() {
        // Order matters: the except days must be set before markDisabledDays, which reads
        // getExceptDays back from the calendar to build the disabled set.
        setDefineDates();
        setExcludeDates();
        markDisabledDays();
        refreshCalendarView();
    }

    /**
     * 显示或隐藏直接显示的相关部件
     *
     * @param visibility 状态
     */
    protected void setLayoutVisible(int visibility) {
        // dateText is hidden whatever visibility is passed in, so only the dividers, switch
        // button, rest label and time panel follow the argument.
        dateText.setVisibility(View.GONE);
        findViewById(R.id.top_line).setVisibility(visibility);
        findViewById(R.id.bottom_line).setVisibility(visibility);

        switchWorkdayText.setVisibility(visibility);
        holidayText.setVisibility(visibility);
        changeTimeLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finishWithResult();
                break;
            case R.id.switch_workday:
                try {
                    Calendar c = Calendar.getInstance();
                    // currentData.date is rounded to midnight by formatting it as a date and
                    // appending 00:00:00. If no day has been tapped yet, currentData is null and
                    // the resulting exception is caught and logged here.
                    c.setTimeInMillis(TimeUtils.getTimeMillis(TimeUtils.formatDate(currentData.date) + " 00:00:00"));
                    toggleExcludeDate(c);
                } catch (Exception e) {
                    AppLogger.error("WorkAttendanceDefineTime", "switch_workday" + e.toString());
                }
                break;
        }
    }

    /**
     * 初始化日历显示的第一天
     */
    protected void setCurrentDate(Calendar currentDate) {
        // The displayed range starts at the given moment and ends a year later in the year's last
        // month. A start in March, for example, gives an end in December of the following year, on
        // the same day of the month.
        Calendar maxDate = null;
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
            maxDate = Calendar.getInstance();
        } else {
            maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(currentDate.getTimeInMillis());
        }
        // 增加一年时间
        maxDate.add(Calendar.YEAR, 1);
        // 然后将月份设为当年最后一个月
        maxDate.set(Calendar.MONTH, maxDate.getActualMaximum(Calendar.MONTH));
        calendarView.setDateRange(currentDate, maxDate);
        calendarView.setCurrentCalendar(currentDate);
    }

    /**
     * 初始化排除日期
     */
    protected void setExcludeDates() {
        // The except days are cleared in both branches, so removed exclusions vanish from the
        // calendar. Each stored millis value is rebuilt as a midnight Calendar, and a date that
        // fails to parse is logged and skipped.
        if (excludeDates != null && excludeDates.size() != 0) {
            calendarView.clearExceptDays();
            for (long date : excludeDates) {
                try {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(TimeUtils.getTimeMillis(TimeUtils.formatDate(date) + " 00:00:00"));
                    calendarView.addExceptDay(c);
                } catch (Exception e) {
                    AppLogger.error("WorkAttendanceDefineTime", "setExcludeDate:" + e.toString());
                }
            }
        } else {
            calendarView.clearExceptDays();
        }
    }

    /**
     * 标记不可用日期
     */
    protected void markDisabledDays() {
        // Both excluded days and weekly-cycle days are passed to setDisabledDays; getSelectDays
        // reflects the weeks given through setSelectionWeeks.
        List<Calendar> disabledDays = new ArrayList<Calendar>();
        calendarView.clearDisabledDays();
        if (calendarView.getExceptDays() != null && calendarView.getExceptDays().size() > 0) {
            disabledDays.addAll(calendarView.getExceptDays());
        }
        if (calendarView.getSelectDays() != null && calendarView.getSelectDays().size() > 0) {
            disabledDays.addAll(calendarView.getSelectDays());
        }
        calendarView.setDisabledDays(disabledDays);
    }

    protected void refreshCalendarView() {
        // Forces the calendar to rebuild its month, reapply the selection and redraw after any
        // change to its day sets.
        calendarView.onMonthChanged();
        calendarView.updateSelection();
        calendarView.invalidate();
    }

    /**
     * 转换星期以便date calendar使用
     *
     * @param list 需要转换的数据
     * @param way  1.周循环数据 2.指定日期数据
     */
    protected void nextWeekday(ArrayList<TwiceData> list, int way) {
        // Shifts every weekday up by one, wrapping 6 to 0, in place on the shared TwiceData
        // objects. For example, 0 becomes 1 and 6 becomes 0, the scale onDateSelected uses
        // (Calendar.DAY_OF_WEEK minus one, Sunday being 0). Way 1 gives the shifted weekdays to
        // the calendar; way 2 only repaints the defined dates, whose weekdays are not handed over.
        if (list == null || list.size() == 0) return;
        List<Integer> weeks = new ArrayList<Integer>();
        for (TwiceData s : list) {
            if (s == null) continue;
            if (s.weekday == 6) {
                s.weekday = 0;
            } else {
                s.weekday += 1;
            }
            weeks.add(s.weekday);
        }
        switch (way) {
            case 1:
                calendarView.setSelectionWeeks(weeks);
                break;
            case 2:
                // 显示指定日期
                setDefineDates();
                break;
        }
    }

    /**
     * 转换回原始星期数据
     *
     * @param list 需要转换的数据
     */
    protected void prevWeekday(ArrayList<TwiceData> list) {
        // Inverse of nextWeekday: 0 wraps to 6 and every other value drops by one, returning the
        // lists to the numbering they arrived in.
        if (list == null || list.size() == 0) return;
        for (TwiceData s : list) {
            if (s == null) continue;
            if (s.weekday == 0) {
                s.weekday = 6;
            } else {
                s.weekday -= 1;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the title-bar back button, so edits are returned rather than
        // discarded.
        finishWithResult();
    }

    /**
     * 结束Activity返回结果
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        // Weekdays are shifted back before the lists are put in the Intent, because nextWeekday
        // changed these same objects in place.
        prevWeekday(selectList);
        prevWeekday(defineList);
        intent.putParcelableArrayListExtra("select_pos", selectList);
        intent.putParcelableArrayListExtra("define_pos", defineList);
        intent.putExtra("exclude_date", StringUtils.toLongArray(excludeDates));

        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * 处理日期选择
     *
     * @param selectedDate 日期
     */
    protected void onDateSelected(Calendar selectedDate) {
        // Builds a fresh currentData for the tapped day, with the date rounded to midnight millis,
        // then decides rest or work in this order: excluded date, defined date, weekly-cycle
        // match, otherwise rest.
        setLayoutVisible(View.VISIBLE);
        // 选择的日期
        currentData = new TwiceData();
        try {
            currentData.date = new Long(TimeUtils.parse(TimeUtils.formatDate(selectedDate.getTimeInMillis()) + " 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from Sunday as 1, so subtracting one gives Sunday 0 through Saturday 6.
        currentData.weekday = selectedDate.get(Calendar.DAY_OF_WEEK) - 1;
        TwiceData d = null;

        if (excludeDates.contains(currentData.date)) {
            // 当前为休息
            switchWorkdayText.setText(R.string.switch_workday);
            holidayText.setVisibility(View.VISIBLE);
            changeTimeLayout.setVisibility(View.GONE);
        } else {
            // 当前为排班,查找指定日期签到时间
            d = findDefineByDate(currentData);
            if (d != null) {
                // 找到切为休息
                switchWorkdayText.setText(R.string.switch_holiday);
                holidayText.setVisibility(View.GONE);
                changeTimeLayout.setVisibility(View.VISIBLE);
            } else if (selectList != null && (d = AttendanceUtils.findData(currentData, selectList)) != null) {
                // 在周循环内时间
                switchWorkdayText.setText(R.string.switch_holiday);
                holidayText.setVisibility(View.GONE);
                changeTimeLayout.setVisibility(View.VISIBLE);
            } else {
                // 没找到则是自定义休息,切为上班
                switchWorkdayText.setText(R.string.switch_workday);
                holidayText.setVisibility(View.VISIBLE);
                changeTimeLayout.setVisibility(View.GONE);
            }
        }
        // A matching schedule supplies its rows through copyItems and gets them drawn; a rest day
        // takes copies of baseTimes, so switching it to work starts from the base times.
        if (d != null) {
            currentData.repeatItems = AttendanceUtils.copyItems(d.repeatItems);
            showTimeItems(d);
        } else {
            currentData.repeatItems = AttendanceUtils.copyItems(baseTimes);
        }
        refreshCalendarView();
    }

    /**
     * 排班与休息之间切换
     *
     * @param selectDate 点击的日期
     */
    protected void toggleExcludeDate(Calendar selectDate) {
        // Three cases are handled. An excluded day becomes a work day, reusing the weekly entry if
        // findData finds one or else being added as a defined date. A day in the weekly cycle or
        // defineList becomes rest: it leaves defineList and, if it matches the weekly cycle, is
        // added to excludeDates. Any other day becomes a defined work day.
        long key = 0;
        try {
            // The key is the same midnight millis value onDateSelected stored, so it matches the
            // entries compared through excludeDates.contains.
            key = new Long(TimeUtils.parse(TimeUtils.formatDate(currentData.date) + " 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (excludeDates.contains(key)) {
            // 当前为休息,切为排班(周循环中存在则使用周循环数据,否则添加为指定日期)
            TwiceData find = AttendanceUtils.findData(currentData, selectList);
            if (find != null) {
                currentData = find;
            } else {
                addDefine(currentData);
            }
            // Long.valueOf forces the remove(Object) overload; a bare long would be taken as a
            // list index.
            excludeDates.remove(Long.valueOf(key));
        } else if ((selectList != null && selectList.contains(currentData))
                || findDefineByDate(currentData) != null) {
            // 当前为排班,切为休息,存在于周循环或指定日期中,则切休息
            removeDefine(currentData);
            if (selectList != null && AttendanceUtils.findData(currentData, selectList) != null) {
                excludeDates.add(key);
            }
        } else {
            // 当前为休息且不在周循环与指定日期中,切为排班,添加为指定日期
            if (selectList == null || !selectList.contains(currentData)) {
                addDefine(currentData);
            }
            excludeDates.remove(Long.valueOf(key));
        }

        // The panel and calendar are rebuilt from the changed lists; onDateSelected also replaces
        // currentData with a fresh object for the same day.
        onDateSelected(selectDate);
        refreshCalendar();
        refreshCalendarView();
    }

    /**
     * 将指定日期显示到日历中
     */
    protected void setDefineDates() {
        // Every non-null defined entry becomes a midnight Calendar; entries whose date fails to
        // parse are logged and left out, and an empty or null list just clears the marks.
        if (defineList != null && defineList.size() != 0) {
            List<Calendar> defineDates = new ArrayList<Calendar>();
            for (TwiceData d : defineList) {
                if (d == null) continue;
                try {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(TimeUtils.getTimeMillis(TimeUtils.formatDate(d.date) + " 00:00:00"));
                    defineDates.add(c);
                } catch (Exception e) {
                    AppLogger.error("WorkAttendanceDefineTime", "initDefineDate:" + e.toString());
                }
            }
            calendarView.clearDefineDays();
            calendarView.setDefineDays(defineDates);
        } else {
            // 没有指定签到日期
            calendarView.clearDefineDays();
        }
    }

    /**
     * 查找符合该日期的指定签到时间
     *
     * @param d 指定签到时间
     */
    protected TwiceData findDefineByDate(TwiceData d) {
        // Linear scan that returns the first entry whose date equals the given one, or null for a
        // null argument or an empty list.
        if (defineList == null || defineList.size() == 0 || d == null) {
            return null;
        } else {
            for (TwiceData iterator : defineList) {
                if (iterator.date == d.date) {
                    return iterator;
                }
            }
            return null;
        }
    }

    /**
     * 添加指定日期
     *
     * @param d 指定日期
     */
    protected void addDefine(TwiceData d) {
        // Keeps at most one entry per date: an existing entry with the same date is removed before
        // the new one is appended. Adding a date that is already present therefore replaces that
        // entry and moves it to the end.
        if (defineList == null) {
            defineList = new ArrayList<TwiceData>();
        }
        if (d != null) {
            if (defineList.size() == 0) {
                defineList.add(d);
            } else {
                // 指定日期不能重复,先删除原来日期然后再添加
                removeDefine(d);
                defineList.add(d);
            }
        }
    }

    /**
     * 移除指定日期
     *
     * @param d 指定日期
     */
    protected void removeDefine(TwiceData d) {
        // Removes only the first entry with a matching date and stops, so it relies on addDefine
        // having kept dates unique.
        if (defineList == null || defineList.size() == 0 || d == null) {
            return;
        } else {
            for (int i = 0; i < defineList.size(); i++) {
                if (defineList.get(i).date == d.date) {
                    defineList.remove(i);
                    break;
                }
            }
        }
    }

    protected void setDefaultDate() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline, the stored server clock offset is added to the device clock; online, the
            // current time comes from ApplicationUtils.getCurrentTime.
            long time = MoaApplication.getInstance2().getKvStore().getLong("server_time_tick_range");
            Calendar calendar = TimeUtils.getCalendar();
            calendar.setTimeInMillis(time + calendar.getTimeInMillis());
            setCurrentDate(calendar);
        } else {
            Calendar calendar = TimeUtils.getCalendar();
            calendar.setTimeInMillis(ApplicationUtils.getCurrentTime());
            setCurrentDate(calendar);
        }
    }

    @Override
    public void clickCallback(View v, int index) {
        // The index must be valid both for the drawn rows and for currentData's items, because
        // both are read and written at that position.
        if (!CollectionUtils.isValidIndex(timeItems, index)) return;
        if (!CollectionUtils.isValidIndex(currentData.repeatItems, index)) return;
        if (singleMode) {
            // 单次打卡
            showTimeDialog(index);
        } else {
            // 多次打卡
            if (timeItems.get(index).getValueView().getVisibility() == View.INVISIBLE) {
                showTimeDialog(index);
            } else {
                showModifyDialog(index);
            }
        }
    }

    /**
     * 显示签到时间选择对话框
     *
     * @param index 当前选择的position
     */
    protected void showTimeDialog(int index) {
        // The title index is bounded by the titles array, so a row past the end of that array
        // opens no dialog.
        final SelectTimeDialog timeDialog = new SelectTimeDialog(this);
        String[] titles = getResources().getStringArray(singleMode ? R.array.one_attendance : R.array.attendance_name);
        if (index >= 0 && index < titles.length) {
            timeDialog.setTitleText(getString(R.string.set_time, titles[index]));
            timeDialog.setTime(timeItems.get(index).getValueView().getText().toString());
            timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    timeDialog.dismiss();
                }
            });
            timeDialog.setCancelCallback(new SelectTimeDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    timeDialog.dismiss();
                }
            });
            final int i = index;
            timeDialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
                @Override
                public void onClick(List<BaseTimeSelectDialog.OptionItem> optionItems) {
                    // The first two picker values are joined with a colon; for example, "08" and
                    // "30" become "08:30". A single option gives just its value.
                    int size = optionItems.size();
                    String time = "";
                    if (size >= 1) {
                        time += optionItems.get(0).value;
                    }
                    if (size >= 2) {
                        time += ":" + optionItems.get(1).value;
                    }
                    // If checkTimeValid rejects the time, the dialog stays open so the user can
                    // pick again; the toast comes from checkTimeValid.
                    if (checkTimeValid(i, time)) {
                        RepeatTimeItem item = AttendanceUtils.getItem(currentData.repeatItems, i);
                        if (item != null) {
                            item.selected = 1;
                            item.value = new String(time);
                        }
                        timeItems.get(i).getValueView().setText(time);
                        timeItems.get(i).getValueView().setVisibility(View.VISIBLE);
                        // A day matching the weekly cycle by equality needs no override, so its
                        // defined entry is dropped; any other day is stored as a defined date with
                        // the edited rows.
                        if (selectList == null || !selectList.contains(currentData)) {
                            addDefine(currentData);
                        } else if (selectList != null && selectList.contains(currentData)) {
                            removeDefine(currentData);
                        }
                        refreshCalendar();
                        timeDialog.dismiss();
                    }
                }
            });
            timeDialog.show();
        }
    }

    /**
     * 多次签到修改
     *
     * @param index 修改的index
     */
    protected void showModifyDialog(int index) {
        // Position 0 cancels the slot and runs the same defineList update as a time edit; position
        // 1 reopens the time dialog for the same index.
        if (currentData != null) {
            final int i = index;
            ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.cancel_attend));
            items.add(getString(R.string.modify_time));
            MoaSelectDialog dialog = new MoaSelectDialog(WorkAttendanceDefineTime.this,
                    R.string.modify, items, new MoaSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String value) {
                    switch (position) {
                        case 0:// 取消打卡
                            timeItems.get(i).getValueView().setVisibility(View.INVISIBLE);
                            currentData.repeatItems.get(i).selected = 0;
                            if (selectList == null || !selectList.contains(currentData)) {
                                addDefine(currentData);
                            } else if (selectList != null && selectList.contains(currentData)) {
                                removeDefine(currentData);
                            }
                            refreshCalendar();
                            break;
                        case 1:// 修改时间
                            showTimeDialog(i);
                            break;
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.showDialog();
        }
    }

    /**
     * 检查时间的合法性
     * <p/>
     * 打卡时间必须比当前的更早或更晚
     */
    protected boolean checkTimeValid(int index, String time) {
        // A time is valid only when it comes strictly after every selected earlier slot and
        // strictly before every selected later slot; equal times fail because compareTime results
        // of zero are rejected. Earlier slots are checked from the nearest one outward, and only
        // some indexes show a toast before the method returns false. The other slots' times are
        // read from the row views, not from repeatItems.
        if (CollectionUtils.isValidIndex(timeItems, index) && !TextUtils.isEmpty(time)) {
            for (int i = index - 1; i >= 0; i--) {
                if (currentData.repeatItems.get(i).selected == 1
                        && TimeUtils.compareTime(time, timeItems.get(i).getValueView().getText().toString()) <= 0) {
                    switch (index) {
                        case 1:
                            showCenterToast(singleMode ? getString(R.string.off_on_time) : (getString(R.string.cur_time_early)
                                    + getResources().getStringArray(R.array.attendance_name)[i]));
                            break;
                        case 2:
                            showCenterToast(getString(R.string.cur_time_early) + getResources()
                                    .getStringArray(R.array.attendance_name)[i]);
                            break;
                        case 3:
                            showCenterToast(getString(R.string.cur_time_early) + getResources()
                                    .getStringArray(R.array.attendance_name)[i]);
                            break;
                    }
                    return false;
                }
            }
            for (int i = index + 1; i < timeItems.size(); i++) {
                if (currentData.repeatItems.get(i).selected == 1
                        && TimeUtils.compareTime(timeItems.get(i).getValueView().getText().toString(), time) <= 0) {
                    switch (index) {
                        case 0:
                            showCenterToast(singleMode ? getString(R.string.morning_on_time) : (getString(R.string.cur_time_later)
                                    + getResources().getStringArray(R.array.attendance_name)[i]));
                            break;
                        case 1:
                            showCenterToast(getString(R.string.cur_time_later) + getResources()
                                    .getStringArray(R.array.attendance_name)[i]);
                            break;
                        case 2:
                            showCenterToast(getString(R.string.cur_time_later) + getResources()
                                    .getStringArray(R.array.attendance_name)[i]);
                            break;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 显示设置的签到选项
     *
     * @param data 签到时间
     */
    protected void showTimeItems(TwiceData data) {
        // The container and timeItems are cleared and rebuilt from data.repeatItems. Rows hidden
        // in single mode still join timeItems, so the clickCallback indexes line up with the item
        // loop.
        if (data != null) {
            container.removeAllViews();
            timeItems.clear();
            View v;
            int validItems = 0;
            for (RepeatTimeItem item : data.repeatItems) {
                if (item == null) continue;
                DefineTimeItem di = new DefineTimeItem(singleMode);
                di.setClickListener(this);
                v = di.createView(this, item);
                // validItems counts only visible rows, so a row that follows hidden ones can still
                // be the first visible row and lose its top divider.
                if (validItems == 0) {
                    di.setTopDividerVisible(false);
                }
                if (singleMode && item.selected == 0) {
                    di.getRootView().setVisibility(View.GONE);
                } else {
                    validItems++;
                }
                timeItems.add(di);
                container.addView(v, container.getChildCount());
            }
        }
    }
}
