/*
 * Manages a vertical list of overtime entry views inside a container layout, capped at ten
 * entries, keeping the inherited items list and the layout's children in the same order. Entries
 * are added empty or pre-filled from a start-end string; each start or end field opens one shared
 * picker dialog, whose confirm callback writes the chosen time back into the entry that opened it.
 * After every add or remove, the labels are renumbered and delete buttons are shown or hidden.
 * Before submission, hasAnyTime and validateTimes inspect the entries, and joinTimeRanges turns
 * them into comma-separated start-end pairs.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.pocket.workflow.widget.OverTimeView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class OverTimeEntryList extends TimeRangeFormBase {

    private CreateNewOverTimeApplyActivity activity;

    public OverTimeEntryList(CreateNewOverTimeApplyActivity activity, LinearLayout containerLayout) {
        this.activity = activity;
        this.containerLayout = containerLayout;
        // The activity's content view must already be set for this lookup to find the scroll view.
        this.scrollView = (ScrollView) this.activity.findViewById(R.id.scroll_view);
    }

    /**
     * Adds a new entry, then fills it from a range string of two yyyyMMddHHmm stamps joined by
     * "-". Only the first two parts are read, and a part that fails to parse is printed and leaves
     * that field unset. An empty or null string gives a blank entry.
     */
    public OverTimeView parseTimeRange(String timeRange, boolean anim) {
        OverTimeView entry = addEntry(anim);

        if (!TextUtils.isEmpty(timeRange)) {
            SimpleDateFormat formatDateNum = new SimpleDateFormat("yyyyMMddHHmm");
            String[] times = timeRange.split("-");
            if (timeRange != null) {
                int size = times.length;
                if (size >= 1) {
                    try {
                        entry.setStartTimeTextItemValue(formatDateNum.parse(times[0]).getTime());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (size >= 2) {
                    try {
                        entry.setEndTimeTextItemValue(formatDateNum.parse(times[1]).getTime());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return entry;
    }

    public OverTimeView addEntry(boolean anim) {
        OverTimeView entryView = null;
        // Ten entries is the ceiling; at that point a one-button alert is shown and null is
        // returned instead of a view.
        if (items.size() < 10) {
            entryView = createEntry();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = MoaApplication.getInstance2().getResources()
                    .getDimensionPixelSize(R.dimen.public_form_margin);

            // The entry is added to items and to the layout at the same time, so index i in items
            // matches child i of the container.
            items.add(entryView);
            containerLayout.addView(entryView, layoutParams);
            // Renumbering runs after the add so that earlier entries change too. For example,
            // going from one entry to two turns the first label from the plain text into "... 1"
            // and shows the delete button on the second entry.
            refreshEntryLabels();
            entryView.requestFocus();

            // Scrolling happens only when the caller asks for animation, which parseTimeRange
            // passes through from its own argument.
            if (anim) {
                scrollTo(130);
            }
        } else {
            MoaAlertDialog maxAlertDialog = new MoaAlertDialog(activity, MoaAlertDialog.ButtonStyle.ONE);
            maxAlertDialog.setMessage(activity.getString(R.string.max_ten_overtime));
            maxAlertDialog.setPositiveText(activity.getString(R.string.ok));
            maxAlertDialog.showDialog();
        }
        return entryView;
    }

    @Override
    public void removeItem(BaseWorkflowFieldView item) {
        // Removes the entry from both the list and the layout, then renumbers the remaining
        // entries.
        items.remove(item);
        containerLayout.removeView(item);
        refreshEntryLabels();
    }

    // 刷新 加班 序号
    public void refreshEntryLabels() {
        // With two or more entries, each label gets a 1-based number and every entry except the
        // first shows delete, so the first entry can never be removed. For example, three entries
        // get numbers 1, 2, 3, with delete visible on 2 and 3. A single entry gets the bare label
        // and no delete button.
        int size = items.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                OverTimeView v = (OverTimeView) items.get(i);
                v.setOverTimeNumText(activity.getString(R.string.over_time) + " " + (i + 1));
                if (i == 0) {
                    v.setDeleteBtnVisible(View.GONE);
                } else {
                    v.setDeleteBtnVisible(View.VISIBLE);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                OverTimeView v = (OverTimeView) items.get(i);
                v.setOverTimeNumText(activity.getString(R.string.over_time));
                v.setDeleteBtnVisible(View.GONE);
            }
        }

    }

    // 判断 是否有 一条以上时段
    public boolean hasAnyTime() {
        // Returns true as soon as any entry has either a start or an end value. It returns false
        // for an empty or null list.
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                OverTimeView v = (OverTimeView) items.get(i);
                if (!TextUtils.isEmpty(v.getStartTimeTextItemValue())) {
                    return true;
                } else if (!TextUtils.isEmpty(v.getEndTimeTextItemValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks the entries in list order and stops at the first problem, showing a toast for that
     * entry. A start time equal to the end time counts as invalid, so the end must be strictly
     * later. An empty list passes.
     */
    public boolean validateTimes() {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                OverTimeView v = (OverTimeView) items.get(i);
                if (v != null) {
                    if (TextUtils.isEmpty(v.getStartTimeTextItemValue())) {
                        activity.showCenterToastById(R.string.please_select_start_time);
                        return false;
                    } else if (TextUtils.isEmpty(v.getEndTimeTextItemValue())) {
                        activity.showCenterToastById(R.string.please_select_end_time);
                        return false;
                    } else if (v.getStartTime() >= v.getEndTime()) {
                        activity.showCenterToastById(R.string.end_time_less_start_time);
                        return false;
                    }
                }

            }
        }
        return true;
    }

    private OverTimeView createEntry() {
        // The entry is given this list, and its field taps are routed to the start or end picker.
        // FastClickUtils drops rapid repeat taps so the dialog is not opened twice.
        final OverTimeView entry = new OverTimeView(activity, this);

        entry.setStartTimeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick())
                    pickStartTime(entry);
            }
        });
        entry.setEndTimeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick())
                    pickEndTime(entry);
            }
        });

        return entry;
    }

    /**
     * Created lazily on the first pick and reused for every entry. Each showTimePicker call
     * replaces the title, the initial value and the button listener, so the result goes to the
     * entry that opened the dialog.
     */
    private OverTimeTimePickerDialog timeDialog = null;

    // 根据选择的项 选择时间
    private void showTimePicker(final OverTimeView entry, final int which) {
        if (timeDialog == null) {
            timeDialog = new OverTimeTimePickerDialog(activity, 1);

        }
        // Mode 1 edits the end time, and any other value edits the start time. When the field is
        // empty, the picker starts at the current hour with minutes and seconds zeroed; for
        // example, opening it at 14:37 shows 14:00.
        if (which == 1) {
            timeDialog.setTitleText(R.string.select_end_time);
            Long endTime = entry.getEndTime();
            if (endTime != null) {
                timeDialog.setInitialValue(endTime);
            } else {
                Calendar calDefault = Calendar.getInstance();
                calDefault.set(Calendar.MINUTE, 0);
                calDefault.set(Calendar.SECOND, 0);

                timeDialog.setInitialValue(calDefault.getTimeInMillis());
            }
        } else {
            timeDialog.setTitleText(R.string.select_start_time);
            Long startTime = entry.getStartTime();
            if (startTime != null) {
                timeDialog.setInitialValue(startTime);
            } else {
                Calendar calDefault = Calendar.getInstance();
                calDefault.set(Calendar.MINUTE, 0);
                calDefault.set(Calendar.SECOND, 0);

                timeDialog.setInitialValue(calDefault.getTimeInMillis());
            }
        }
        timeDialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {

            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> items) {
                // Builds the result from the wheel selections: option 0 is a day timestamp, option
                // 1 the hour and option 2 the minute. The hour and minute overwrite the time of
                // day carried by the day value, and seconds and milliseconds are zeroed. For
                // example, a day with hour 9 and minute 30 gives that day at 09:30:00.000.
                Calendar calStart = Calendar.getInstance();
                // 设置起始日期
                int count = items.size();
                if (count >= 1)
                    calStart.setTimeInMillis((Long) items.get(0).value);
                // 设置起始时间
                if (count >= 2)
                    calStart.set(Calendar.HOUR_OF_DAY, (Integer) items.get(1).value);
                if (count >= 3)
                    calStart.set(Calendar.MINUTE, (Integer) items.get(2).value);
                // 设置起始秒
                calStart.set(Calendar.SECOND, 0);
                calStart.set(Calendar.MILLISECOND, 0);

                if (which == 1) {// 结束
                    entry.setEndTimeTextItemValue(calStart.getTimeInMillis());
                } else {
                    entry.setStartTimeTextItemValue(calStart.getTimeInMillis());
                }
            }
        });
        timeDialog.show();

    }

    public void pickStartTime(OverTimeView entry) {
        int size = items.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (entry == items.get(i)) {
                index = i;
                break;
            }
        }

        // Mode 0 opens the picker for the start time; focus then moves to the entry being edited.
        showTimePicker(entry, 0);
        entry.requestFocus();
    }

    /**
     * 加班结束时间选择
     */
    public void pickEndTime(OverTimeView entry) {
        int size = items.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (entry == items.get(i)) {
                index = i;
                break;
            }
        }

        // Mode 1 opens the picker for the end time of this entry.
        showTimePicker(entry, 1);
        entry.requestFocus();
    }

    // 拼接各加班时段，以逗号分隔
    public String joinTimeRanges() {
        // Each entry adds its start text, "-", its end text and a trailing comma, and the final
        // comma is cut off. For example, two entries give "s1-e1,s2-e2".
        StringBuffer buff = new StringBuffer();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            OverTimeView v = (OverTimeView) items.get(i);
            String over = v.getStartTimeStr() + "-" + v.getEndTimeStr();
            buff.append(over + ",");
        }
        return buff.substring(0, buff.length() - 1);
    }

}
