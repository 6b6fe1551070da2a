/*
 * Lets the user mark single calendar days as work days or rest days, and edit the clock times of
 * the chosen day. Selecting a date in onDateSelected builds a fresh currentData for it and works
 * out whether the day is working from three shared collections: excludeDates, the date-specific
 * define list and the weekly selectList. toggleExcludeDate flips that status by moving the date
 * between excludeDates and the define list, then selects the date again and redraws the calendar.
 * Time edits go through showTimeDialog, which checks ordering with checkTimeValid before writing
 * the value into currentData.repeatTimes and the visible row.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDefineTime;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.DefineTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkTrackCalendarViewActivity extends WorkAttendanceDefineTime {

    @Override
    protected void toggleExcludeDate(final Calendar date) {

        // The status is read from currentData, not from the date argument. The argument is only
        // handed back to onDateSelected at the end, so currentData must already describe the day
        // being toggled.
        final long cur = currentData.date;
        if (excludeDates.contains(cur)) {
            // 当前是休息日，需要设置为工作日
            TwiceData postData = AttendanceUtils.findData(currentData, selectList);
            // When the weekly list already yields an entry for this day
            // (AttendanceUtils.findData), nothing is added to the define list. Otherwise the day
            // is stored as a date-specific define with the times now held in currentData.
            if (postData != null) {
                // 如果可以在星期中找，就在星期中找
                currentData = postData;
            } else {
                // 否则添加为指定日期
                addDefine(currentData);
            }
            // The date leaves excludeDates on both paths, so the next onDateSelected no longer
            // takes the rest-day branch for it.
            excludeDates.remove(cur);
        } else {
            // 此时为工作日，需要设置为休息日
            if ((selectList != null && selectList.contains(currentData))
                    || findDefineByDate(currentData) != null) {
                // 本日指定を削除し, 曜日で工作日の場合は除外日付に追加する必要があります
                removeDefine(currentData);
                // Dropping the define only leaves the day working when its weekday is still a
                // working day in the weekly list. In that case the date is put into excludeDates
                // to override the weekday. In every other case, removing the define already makes
                // it a rest day.
                if (selectList != null && AttendanceUtils.findData(currentData, selectList) != null) {
                    excludeDates.add(cur);
                }
            } else {
                // 否则添加为指定日期，并从除外日期中移除
                if (selectList == null || !selectList.contains(currentData)) {
                    // Here the day is neither defined nor found by contains in selectList, so it
                    // becomes a date-specific define, and any stale exclusion is cleared below.
                    addDefine(currentData);
                }
                excludeDates.remove(cur);
            }
        }
        // Selecting the day again rebuilds currentData and the side panel from the updated lists.
        // The two refresh calls then redraw the calendar markers.
        onDateSelected(date);
        refreshCalendar();
        refreshCalendarView();
    }

    @Override
    protected void setExcludeDates() {

        // Both branches clear the view first, so markers from an earlier call never stay once the
        // set has shrunk or emptied.
        if (excludeDates == null || excludeDates.size() == 0) {
            calendarView.clearExcludeDates();
        } else {
            calendarView.clearExcludeDates();
            for (final Long l : excludeDates) {
                final Calendar calendar = Calendar.getInstance();
                // Each entry in excludeDates is an epoch-millisecond value, turned back into a
                // Calendar for the view.
                calendar.setTimeInMillis(l);
                calendarView.addExcludeDate(calendar);
            }
        }

    }

    @Override
    protected void setDefineDates() {

        // Null entries in defineList are skipped. The define markers are cleared and then replaced
        // as one batch.
        if (defineList == null || defineList.size() == 0) {
            calendarView.clearDefineDays();
        } else {
            final List<Calendar> calendars = new ArrayList<>();
            for (final TwiceData data : defineList) {
                if (data != null) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(data.date);
                    calendars.add(calendar);
                }
            }
            calendarView.clearDefineDays();
            calendarView.addDefineDates(calendars);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_title_left:
                finishWithResult();
                break;
            // The switch acts on the day last picked, because the Calendar is built from
            // currentData.date rather than from any view state.
            case R.id.switch_workday:
                // 日付工作日または休息日を設定する
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentData.date);
                toggleExcludeDate(calendar);
            default:
                break;
        }
    }

    @Override
    public void clickCallback(View view, int position) {

        // Both indexes are checked because showTimeDialog reads timeItems at this position and the
        // later validity check reads currentData.repeatTimes at the same index.
        if (CollectionUtils.isValidIndex(timeItems, position)) {
            if (CollectionUtils.isValidIndex(currentData.repeatTimes, position)) {
                showTimeDialog(position);
            }
        }
    }

    @Override
    protected void onDateSelected(Calendar calendar) {

        // A fresh TwiceData is made on every selection, so edits to the previous day's currentData
        // do not carry over.
        setLayoutVisible(View.VISIBLE);
        currentData = new TwiceData();
        currentData.date = calendar.getTimeInMillis();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0
        // to 6. For example, a Monday gives 2 - 1 = 1.
        currentData.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        TwiceData data = null;
        // 非稼働日か否か
        if (excludeDates.contains(currentData.date)) {
            switchWorkdayText.setText(getString(R.string.work_track_settings_work_day));
            holidayText.setVisibility(View.VISIBLE);
            changeTimeLayout.setVisibility(View.GONE);
        } else {
            // この日付は定義されるか否か
            data = findDefineByDate(currentData);
            if (data != null) {
                // 定義された
                switchWorkdayText.setText(R.string.switch_holiday);
                holidayText.setVisibility(View.GONE);
                changeTimeLayout.setVisibility(View.VISIBLE);
            } else {
                // 定義不可、週選択中で可能か否か (workday)
                if (selectList != null) {
                    // 週ごとの設定に含まれているか否か
                    data = AttendanceUtils.findData(currentData, selectList);
                    if (data != null) {
                        switchWorkdayText.setText(R.string.switch_holiday);
                        holidayText.setVisibility(View.GONE);
                        changeTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        switchWorkdayText.setText(getString(R.string.work_track_settings_work_day));
                        holidayText.setVisibility(View.VISIBLE);
                        changeTimeLayout.setVisibility(View.GONE);
                    }
                } else {
                    switchWorkdayText.setText(getString(R.string.work_track_settings_work_day));
                    holidayText.setVisibility(View.VISIBLE);
                    changeTimeLayout.setVisibility(View.GONE);
                }
            }
        }
        // Whenever data is null, every branch above has already hidden changeTimeLayout. So only
        // working days rebuild the rows through showTimeItems, and rest days start from baseTimes
        // in case they are toggled back to working.
        if (data != null) {
            currentData.repeatTimes = AttendanceUtils.copyItems(data.repeatTimes);
            // すでに定義された
            showTimeItems(data);
        } else {
            currentData.repeatTimes = AttendanceUtils.copyItems(baseTimes);
        }
        refreshCalendarView();
    }

    @Override
    protected void showTimeDialog(final int position) {

        final SelectTimeDialog dialog = new SelectTimeDialog(this);
        final String[] names = getResources().getStringArray(
            singleMode ? R.array.work_track_name_one : R.array.work_track_name_two);
        if (position >= 0 && position < names.length) {
            dialog.setTitleText(getString(R.string.set_time, names[position]));
            // The dialog starts from the text currently shown in the row, not from repeatTimes.
            dialog.setTime(timeItems.get(position).getValueView().getText().toString());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelCallback(new SelectTimeDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
                @Override
                public void onClick(List<BaseTimeSelectDialog.OptionItem> items) {
                    // 設定された場合は、出力アイテムを保存します
                    String time = "";
                    // The time is the first option value, plus ":" and the second one if present.
                    // For example, "08" and "30" give "08:30". No options give "", which
                    // checkTimeValid rejects, so the dialog stays open.
                    final int count = items.size();
                    if (count >= 1) {
                        time += items.get(0).value;
                    }
                    if (count >= 2) {
                        time += ":" + items.get(1).value;
                    }

                    if (checkTimeValid(position, time)) {
                        RepeatTimeItem timeItem = AttendanceUtils.findItem(currentData.repeatTimes, position);
                        if (timeItem != null) {
                            // Marking the slot selected makes it take part in the order checks for
                            // the other slots.
                            timeItem.selected = 1;
                            timeItem.value = new String(time);
                        }

                        timeItems.get(position).getValueView().setText(time);
                        timeItems.get(position).getValueView().setVisibility(View.VISIBLE);
                        // A day that selectList.contains does not find is saved as a date-specific
                        // define after the edit. One it does find has its define removed.
                        if (selectList == null || !selectList.contains(currentData)) {
                            addDefine(currentData);
                        } else if (selectList != null && selectList.contains(currentData)) {
                            removeDefine(currentData);
                        }
                        refreshCalendar();
                        // The dialog is dismissed only after a valid time. An invalid one leaves
                        // it open behind the toast that checkTimeValid shows.
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected boolean checkTimeValid(int position, String time) {

        // An out-of-range position or an empty time fails at once with no toast.
        if (CollectionUtils.isValidIndex(timeItems, position) && !TextUtils.isEmpty(time)) {
            // 与前面已设置的时间比较
            for (int i = position - 1; i >= 0; i--) {
                if (currentData.repeatTimes.get(i).selected == 1
                    && TimeUtils.compareTime(time, timeItems.get(i).getValueView().getText().toString()) <= 0) {
                    switch (position) {
                        case 1:
                            // In single mode position 1 is compared only with slot 0, so a
                            // start/end message is shown instead of naming the slot.
                            showToast(singleMode ? getString(R.string.work_track_time_start_end)
                                : getString(R.string.work_track_cur_time_early)
                                    + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        case 2:
                            showToast(getString(R.string.work_track_cur_time_early)
                                + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        case 3:
                            showToast(getString(R.string.work_track_cur_time_early)
                                + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }

            // 与后面已设置的时间比较
            for (int i = position + 1; i < timeItems.size(); i++) {
                if (currentData.repeatTimes.get(i).selected == 1
                    && TimeUtils.compareTime(timeItems.get(i).getValueView().getText().toString(),
                        time) <= 0) {
                    switch (position) {
                        case 0:
                            showToast(singleMode ? getString(R.string.work_track_time_start_end)
                                : getString(R.string.work_track_cur_time_later)
                                    + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        case 1:
                            showToast(getString(R.string.work_track_cur_time_later)
                                + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        case 2:
                            showToast(getString(R.string.work_track_cur_time_later)
                                + getResources().getStringArray(R.array.work_track_name_two)[i]);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void showTimeItems(TwiceData data) {

        if (data != null) {
            // Rows are rebuilt from scratch, so the order of timeItems follows the non-null
            // entries of data.repeatTimes.
            container.removeAllViews();
            timeItems.clear();
            int enableIndex = 0;
            for (final RepeatTimeItem timeItem : data.repeatTimes) {
                if (timeItem != null) {
                    final DefineTimeItem item = new DefineTimeItem(singleMode);
                    item.setClickListener(this);
                    final View view = item.createView(this, timeItem, R.array.work_track_name_one,
                        R.array.work_track_name_two);
                    // enableIndex counts visible rows only. Every row added before the first
                    // visible one, including hidden ones, has its top divider hidden. For example,
                    // single mode with [unselected, selected] hides the divider on both rows.
                    if (enableIndex == 0) {
                        item.setTopDividerVisible(false);
                    }
                    // Unselected slots in single mode are still added to timeItems, only hidden.
                    // This keeps the row positions in step with repeatTimes.
                    if (singleMode && timeItem.selected == 0) {
                        item.getRootView().setVisibility(View.GONE);
                    } else {
                        enableIndex++;
                    }
                    timeItems.add(item);
                    container.addView(view, container.getChildCount());
                }
            }
        }
    }
}
