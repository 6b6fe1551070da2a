/*
 * Holds a schedule's repeat rule in its own fields (type code, frequency, day list, end time) and
 * shows it through a NewRepeatLayout. Tapping the mode row opens the repeat-type picker with
 * request code 10000. Tapping the end row opens the end picker with request code 10001.
 * onActivityResult sends each result to its handler, which updates the fields and then refreshes
 * the layout text. fillSchedule copies the fields into a Schedule. Callers must call setRepeatType
 * before setDays, because setDays converts days according to the stored type code.
 */
package com.garsadex.pocket.schedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.comparator.DescendingNumberComparator;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.ScheduleDayUtils;
import com.garsadex.pocket.schedule.activity.ScheduleBaseSubmitActivity;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.schedule.widget.NewRepeatLayout;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewRepeatFragment extends BaseRepeatFragment {

    /**
     * Comes from the attached context; openEndSelect reads its value as the start of the allowed
     * end range.
     */
    private ValueProvider host;
    private BaseFragmentActivity activity;
    /**
     * Decides whether refreshEndValue shows a date or the "repeat all the time" text, and whether
     * it resets repeatEndTime to 0.
     */
    private boolean endTimeSet;
    protected RepeatTypeVo repeatType;
    private int repeatTypeCode;
    private int frequency;
    /**
     * For codes 3 and 4 this holds converted day numbers; after a picker result it is kept in the
     * order DescendingNumberComparator gives.
     */
    private ArrayList<Integer> days;
    private NewRepeatLayout layout;

    //为0时表示永不结束
    public long repeatEndTime;
    private long startTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ValueProvider and extend BaseFragmentActivity,
        // otherwise these casts throw ClassCastException.
        host = (ValueProvider) context;
        activity = (BaseFragmentActivity) context;
    }

    @Override
    public boolean isModified() {
        // Delegates to the layout's own change flags, so the fields here play no part in the
        // answer.
        return layout.isModeChanged() || layout.isEndChanged();
    }

    public void openModeSelect() {
        ((NewRepeatLayout) layout).backupMode();
    }

    public void openFrequencySelect() {
        ((NewRepeatLayout) layout).backupEnd();
    }

    @Override
    public void setEndTime(Long time, String value) {
        // A null time only resets the displayed end and its extra, and leaves repeatEndTime
        // unchanged; a non-null time updates all three.
        if (time == null) {
            ((NewRepeatLayout) layout).setEndValue(R.string.repeat_all_the_time);
            ((NewRepeatLayout) layout).setEndExtra(null);
        } else {
            repeatEndTime = time;
            ((NewRepeatLayout) layout).setEndValue(value);
            ((NewRepeatLayout) layout).setEndExtra(time);
        }
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    @Override
    public void fillSchedule(Schedule schedule) {
        schedule.repeatType = repeatTypeCode;
        schedule.repeatFrequency = frequency;
        // The weekday list is written only for codes 3 and 4. For any other code, the Schedule
        // keeps whatever repeatWeekdays it already had.
        if (repeatTypeCode == 3) {
            schedule.repeatWeekdays = ScheduleDayUtils.toSundayFirst(days);
        } else if (repeatTypeCode == 4) {
            schedule.repeatWeekdays = ScheduleDayUtils.toDayOfMonth(days);
        }
        // A value of 0 means the repeat never ends, the same meaning as the field comment.
        schedule.repeatEndTime = repeatEndTime;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_schedule_repeat_new;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        layout = (NewRepeatLayout) rootView.findViewById(R.id.orl_repeat_new);

        layout.setOnModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModeSelect2();
            }
        });
        layout.setOnEndClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndSelect();
            }
        });
    }

    protected void openModeSelect2() {
        // The result arrives in onActivityResult under this same 10000 code and is handled by
        // handleRepeatResult.
        ScheduleNavigator.startRepeatTypeSelectFromFragment(this, repeatType, frequency, days, startTime, 10000);
    }

    protected void openEndSelect() {
        ScheduleBaseSubmitActivity.TimeRange range = new ScheduleBaseSubmitActivity.TimeRange();
        Object hostValue = host.provideValue();
        // The end picker needs a Long start time from the host; without one the user gets a toast
        // and no picker opens.
        if (hostValue == null || !(hostValue instanceof Long)) {
            activity.showCenterToastById(R.string.not_select_remind_time_yet);
            return;
        }
        Long endTime = (Long) ((NewRepeatLayout) layout).getEndExtra();
        // With no end chosen yet, the range end defaults to the start time, so the date wheel
        // begins at the start day.
        range.end = (endTime == null) ? (Long) hostValue : endTime;
        range.start = (Long) hostValue;
        ArrayList<Serializable> items = new ArrayList<Serializable>();
        items.add(getString(R.string.repeat_all_the_time));
        // The second item carries the current end date in parentheses, and the picker preselects
        // index 1 when an end exists, else index 0.
        items.add(getString(R.string.date_of_end) + ((endTime == null) ? "" : ("(" + TimeUtils.formatTime(endTime, "yyyy-MM-dd", TimeUtils.getTimeZone()) + ")")));
        IntentManager.SelectIntents.startSingleSelect(this, getString(R.string.end_of_repeat), items, (endTime == null) ? 0 : 1, null, new ScheduleBaseSubmitActivity.EndDateSelector(), range, IntentManager.SelectIntents.ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0, new ScheduleBaseSubmitActivity.RepeatEndResultHandler(), 1, TextUtils.TruncateAt.MIDDLE, false, true, 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous repeat settings stay in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10000: {
                    handleRepeatResult(data);
                    break;
                }
                case 10001: {
                    handleEndResult(data);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void handleEndResult(Intent data) {
        // No "extra_end_of_repeat" extra means the user picked "repeat all the time". If the extra
        // is present but has no long value, the time defaults to 0.
        if (!data.hasExtra("extra_end_of_repeat")) {
            endTimeSet = false;
            repeatEndTime = 0;
            refreshEndValue();
        } else {
            endTimeSet = true;
            repeatEndTime = data.getLongExtra("extra_end_of_repeat", 0);
            refreshEndValue();
        }
    }

    private void handleRepeatResult(Intent data) {
        RepeatTypeVo type = data.getParcelableExtra("extra_repeat_type");
        // Code 2 reads the interval (default 1), codes 3 and 4 replace the day list, and code 5
        // forces frequency 1. Code 1 leaves frequency and days as they were.
        if (type.code == 2) {
            frequency = data.getIntExtra("extra_repeat_frequency", 1);
        } else if (type.code == 3 || type.code == 4) {
            ArrayList<Integer> daysResult = (ArrayList<Integer>) data.getIntegerArrayListExtra("extra_repeat_days");
            // The extra list itself is sorted in place before it becomes the new day list.
            Collections.sort(daysResult, new DescendingNumberComparator());
            days = daysResult;
        } else if (type.code == 5) {
            frequency = 1;
        }
        repeatType = type;
        // The code is updated only after the branches above, so fillSchedule and setDays see the
        // type that was just chosen.
        repeatTypeCode = repeatType.code;
        refreshModeValue();
    }

    public void refreshModeValue() {
        RepeatTypeVo type = repeatType;
        int freq = frequency;
        ArrayList<Integer> days2 = days;
        // For code 1 the end row is hidden. refreshEndValue still runs below, so the end text is
        // refreshed either way.
        if (type.code == 1) {
            layout.setEndVisible(false);
            layout.setModeValue(getString(R.string.never_repeat));
        } else {
            layout.setEndVisible(true);
            if (type.code == 2) {
                layout.setModeValue(formatFrequency(freq));
            } else if (type.code == 3) {
                layout.setModeValue(formatWeekDays(days2));
            } else if (type.code == 4) {
                layout.setModeValue(formatMonthDays(days2));
            } else if (type.code == 5) {
                layout.setModeValue(getString(R.string.every_one_year_a_time));
            }
        }
        refreshEndValue();
    }

    public void setEndTimeSet(boolean endTimeSet) {
        this.endTimeSet = endTimeSet;
    }

    protected void refreshEndValue() {
        if (!endTimeSet) {
            layout.setEndValue(R.string.repeat_all_the_time);
            ((NewRepeatLayout) layout).setEndExtra(null);
            // Resetting the field here keeps fillSchedule from writing a stale end time once the
            // end is switched off.
            repeatEndTime = 0;
        } else {
            // When an end is set, the stored millis are shown as a yyyy-MM-dd date and also kept
            // as the layout's end extra, which openEndSelect reads back.
            String value = TimeUtils.formatTime(repeatEndTime, "yyyy-MM-dd", TimeUtils.getTimeZone());
            layout.setEndValue(value);
            ((NewRepeatLayout) layout).setEndExtra(repeatEndTime);
        }
    }


    protected String formatFrequency(int freq) {
        // A frequency of 1 uses the fixed "every day" text; any other value, for example 3, is
        // passed into the "every n days" format.
        return freq == 1 ? getString(R.string.every_one_day_a_time) : getString(R.string.every_n_day_a_time, freq);
    }

    protected String formatWeekDays(List<Integer> days) {
        StringBuilder sb = new StringBuilder();
        String[] weekNames = getResources().getStringArray(R.array.week_time_arrrays);
        sb.append(getString(R.string.staff_schedule_every));
        String conj = null;
        // The separator string is loaded only once a second item exists, so a single-day list
        // needs no comma. An empty list yields just the "every" prefix.
        for (int i = 0; i < days.size(); i++) {
            Integer dayId = days.get(i);
            if (i > 0) {
                if (conj == null) {
                    conj = getString(R.string.comma);
                }
                sb.append(conj);
            }
            // Each stored day value is used directly as an index into the week name array, so it
            // must lie within that array's bounds.
            sb.append(weekNames[dayId]);
        }
        return sb.toString();
    }

    protected String formatMonthDays(List<Integer> days) {
        String unit = null;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.staff_schedule_every_month));
        String conj = null;
        for (int i = 0; i < days.size(); i++) {
            int dayInt = days.get(i);
            if (i > 0) {
                if (conj == null) {
                    conj = getString(R.string.comma);
                }
                sb.append(conj);
            }
            // Stored days are zero-based: a stored 0 prints as "1" followed by the unit string,
            // which is loaded once on first use.
            sb.append((dayInt + 1) + (unit == null ? (unit = getString(R.string.unit_ri)) : unit));
        }
        return sb.toString();
    }


    public void setRepeatType(RepeatTypeVo repeatType) {
        this.repeatType = repeatType;
        // The code is cached here because setDays and fillSchedule branch on it rather than on
        // repeatType.
        this.repeatTypeCode = repeatType.code;
    }

    public RepeatTypeVo getRepeatType() {
        return repeatType;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setDays(ArrayList<Integer> days) {
        // Only codes 3 and 4 replace the day list. For other codes, or if this runs before
        // setRepeatType, the previous list is kept.
        if (repeatTypeCode == 3) {
            this.days = new ArrayList<Integer>(ScheduleDayUtils.toMondayFirst(days));
        } else if (repeatTypeCode == 4) {
            this.days = new ArrayList<Integer>(ScheduleDayUtils.toZeroBasedDays(days));
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
