/*
 * Keeps a repeat rule in the extras of an OldRepeatLayout rather than in fields: a RepeatOption
 * for the mode, a RepeatChoice for the frequency and a Long for the end. The mode comes from a
 * single-select screen (request 10000), the frequency from a WheelDialog for which this fragment
 * is the confirm listener, and the end from a single-select screen (request 10001). That screen is
 * driven by the nested EndDateSelector and EndDateResultSelector, and the end date comes back as a
 * yyyy-MM-dd string. handleEndResult turns that string into 23:59 of the chosen day. fillSchedule
 * reads the extras and the row visibility to build the Schedule fields.
 */
package com.garsadex.pocket.schedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.schedule.activity.CustmScheduleBaseEditActivity.RepeatChoice;
import com.garsadex.pocket.schedule.activity.CustmScheduleBaseEditActivity.RepeatOption;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.widget.OldRepeatLayout;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OldRepeatFragment extends BaseRepeatFragment implements View.OnClickListener, WheelDialog.ConfirmListener {

    /**
     * Host context, whose provideValue result must be a Long before the end picker will open.
     */
    private ValueProvider host;
    private BaseFragmentActivity activity;
    /**
     * Built once on first use and then reused; handleModeResult maps the returned index back into
     * this same list.
     */
    protected ArrayList<Serializable> modes;
    WheelDialog wheelDialog;
    /**
     * Frequency choices per repeat type, filled lazily by getFrequencyList.
     */
    private Map<Integer, List<RepeatChoice>> frequencyCache;
    private String neverRepeatText;
    /**
     * buildModeList pairs these codes with the schedule_mode labels by position, so the order of
     * that array fixes which code each label gets.
     */
    private int[] modeCodes = new int[] { 1, 2, 3, 4, 5 };

    private OldRepeatLayout layout;

    @Override
    public int getLayoutId() {
        return R.layout.frag_schedule_repeat_old;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ValueProvider) context;
        activity = (BaseFragmentActivity) context;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        layout = (OldRepeatLayout) rootView.findViewById(R.id.orl_repeat_old);

        layout.setOnModeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openModeSelect();
            }
        });

        layout.setOnFreqClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFrequencySelect();
            }
        });
        layout.setOnEndClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEndSelect();
            }
        });
    }

    @Override
    public boolean isModified() {
        // Each change check is given the layout's current extra for its row.
        return layout.isModeChanged(layout.getModeExtra()) || layout.isFreqChanged(layout.getFreqExtra()) || layout.isEndChanged(layout.getEndExtra());
    }

    public Object getModeExtra() {
        return layout.getModeExtra();
    }

    public Object getEndExtra() {
        return layout.getEndExtra();
    }

    public void setModeValue(String value) {
        layout.setModeValue(value);
    }

    public void setFreqValue(String value) {
        layout.setFreqValue(value);
    }

    public void setModeExtra(Object object) {
        layout.setModeExtra(object);
    }

    public void setFreqExtra(Object object) {
        layout.setFreqExtra(object);
    }

    public Object getModeData() {
        return layout.getModeExtra();
    }

    public void setModeBackup(Object data) {
        layout.setModeBackup(data);
    }

    public void setFreqBackup(Object data) {
        layout.setFreqBackup(data);
    }

    public void setEndBackup(Object data) {
        layout.setEndBackup(data);
    }

    /**
     * Reports the end row's visibility, which setEndTimeSet ties to whether a repeating mode is
     * selected.
     */
    public boolean isEndSet() {
        return layout.isEndVisible();
    }

    protected void openModeSelect() {
        if (modes == null) {
            modes = new ArrayList<Serializable>(buildModeList());
        }
        // The screen gets a copy of the mode list and the current mode extra as its preselection;
        // its index comes back through handleModeResult.
        IntentManager.SelectIntents.startSingleSelect(this, getString(R.string.remind_repeat), new ArrayList<Serializable>(modes), 0, layout.getModeExtra() != null ? (Serializable) layout.getModeExtra() : null, null, null, 1, TextUtils.TruncateAt.MIDDLE, true, 10000);
    }

    protected void openFrequencySelect() {
        RepeatOption option = (RepeatOption) layout.getModeExtra();
        // With no mode chosen, the list is null and no dialog opens.
        List<RepeatChoice> freqList = getFrequencyList(option);
        if (freqList != null) {
            // Later calls return lists holding the same RepeatChoice instances as the cache, so a
            // choice stored earlier in the freq extra is found again. If it is not found, the
            // wheel keeps its default position.
            int selectedIndex = freqList.indexOf((RepeatChoice) layout.getFreqExtra());
            wheelDialog = new WheelDialog(getActivity(), new Object[][] { (Object[]) freqList.toArray() });
            wheelDialog.setTitle(R.string.select_repeat_freq);
            wheelDialog.setConfirmListener(this);
            if (selectedIndex >= 0) {
                wheelDialog.setCurrentItems(new int[] { selectedIndex });
            }
            wheelDialog.show();

        }
    }

    @Override
    public boolean confirm(Context context, WheelDialog dialog, int... selectedIds) {
        // The list is fetched again for the current mode, so selectedIds[0] is an index into the
        // same choices the wheel showed.
        RepeatOption option = (RepeatOption) layout.getModeExtra();
        List<RepeatChoice> freqList = getFrequencyList(option);
        RepeatChoice selected = freqList.get(selectedIds[0]);
        layout.setFreqValue(selected.toString());
        layout.setFreqExtra(selected);
        return true;
    }

    protected void openEndSelect() {
        EndTimeRange range = new EndTimeRange();
        Object hostValue = host.provideValue();
        // The start time from the host is required both as the range start and as the default end;
        // without it only a toast is shown.
        if (hostValue == null || !(hostValue instanceof Long)) {
            activity.showCenterToastById(R.string.not_select_remind_time_yet);
            return;
        }
        Long endTime = (Long) layout.getEndExtra();
        range.endTime = (endTime == null) ? (Long) hostValue : endTime;
        range.startTime = (Long) hostValue;
        ArrayList<Serializable> items = new ArrayList<Serializable>();
        items.add(getString(R.string.repeat_all_the_time));
        // EndDateResultSelector later reads the date back out of this label, so the parenthesised
        // yyyy-MM-dd text must stay in this form.
        items.add(getString(R.string.date_of_end) + ((endTime == null) ? "" : ("(" + TimeUtils.formatTime(endTime, "yyyy-MM-dd", TimeUtils.getTimeZone()) + ")")));
        IntentManager.SelectIntents.startSingleSelect(this, getString(R.string.end_of_repeat), items, (endTime == null) ? 0 : 1, null, new EndDateSelector(), range, IntentManager.SelectIntents.ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0, new EndDateResultSelector(), 1, TextUtils.TruncateAt.MIDDLE, false, true, 10001);
    }

    private ArrayList<RepeatOption> buildModeList() {
        String[] scheduleMode = getResources().getStringArray(R.array.schedule_mode);
        ArrayList<RepeatOption> modeList = new ArrayList<RepeatOption>();
        for (int i = 0; i < scheduleMode.length; i++) {
            modeList.add(new RepeatOption(modeCodes[i], scheduleMode[i]));
        }
        return modeList;
    }

    public RepeatChoice getFrequencyItem(RepeatOption option, int selectedIndex) {
        List<RepeatChoice> freqList = getFrequencyList(option);
        // Falls back to RepeatChoice.empty() when there is no list or the index is past its end,
        // for example index 0 on the empty list of type 1.
        return (freqList == null || selectedIndex >= freqList.size()) ? RepeatChoice.empty() : freqList.get(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving the layout as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10000: {
                    handleModeResult(data);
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

    /**
     * Returns null only for a null option; types 1 and unknown give an empty list that is not
     * cached.
     */
    public List<RepeatChoice> getFrequencyList(RepeatOption option) {
        if (option == null) {
            return null;
        }
        if (frequencyCache == null) {
            frequencyCache = new HashMap<Integer, List<RepeatChoice>>();
        }
        // A fresh list is returned each time the cache is hit, so callers cannot change the cached
        // entries by editing the result.
        List<RepeatChoice> modeList = new ArrayList<RepeatChoice>();
        List<RepeatChoice> freqList = frequencyCache.get(option.type);
        if (freqList != null) {
            modeList.addAll(freqList);
        } else {
            switch (option.type) {
                case 2: {
                    // Daily repeats offer intervals 1 to 31. Each choice stores the type, the
                    // interval value and its label.
                    for (int i = 0; i < 31; i++) {
                        modeList.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_day, i + 1)));
                    }
                }
                    break;
                case 3: {
                    // Weekly repeats offer intervals 1 to 4, monthly 1 to 12 and yearly 1 to 4,
                    // built the same way in the cases below.
                    for (int i = 0; i < 4; i++) {
                        modeList.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_week, i + 1)));
                    }
                }
                    break;
                case 4: {
                    for (int i = 0; i < 12; i++) {
                        modeList.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_month, i + 1)));
                    }
                }
                    break;
                case 5: {
                    for (int i = 0; i < 4; i++) {
                        modeList.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_year, i + 1)));
                    }
                }
                    break;
                case 1:
                default:
                    break;
            }
            // Only non-empty lists are cached. On this first call the cached list itself is
            // returned.
            if (modeList.size() > 0) {
                frequencyCache.put(option.type, modeList);
            }
        }
        return modeList;
    }

    private void handleModeResult(Intent data) {
        // A missing index defaults to 0, which selects the first mode in the list.
        int selectedIndex = data.getIntExtra("extra_selected_index", 0);
        RepeatOption option = (RepeatOption) modes.get(selectedIndex);
        // The never-repeat text is loaded once and kept in neverRepeatText for later calls.
        if (option.type == 1) {
            layout.setModeValue(neverRepeatText == null ? (neverRepeatText = getString(R.string.never_repeat)) : neverRepeatText);
        } else {
            layout.setModeValue(option.label);
        }
        layout.setModeExtra(option);
        // Index 0 is the non-repeating entry. Any other index shows the frequency and end rows and
        // preselects the first frequency choice, interval 1.
        setEndTimeSet(selectedIndex > 0);
        if (selectedIndex > 0) {
            RepeatChoice item = getFrequencyItem(option, 0);
            layout.setFreqValue(item.toString());
            layout.setFreqExtra(item);
        } else {
            // For the non-repeating entry, frequency and end are cleared so that fillSchedule
            // falls back to frequency 1.
            layout.setFreqValue("");
            layout.setFreqExtra(null);
            layout.setEndValue("");
            layout.setEndExtra(null);
        }
    }

    public void setEndTimeSet(boolean endTimeSet) {
        // The frequency and end rows are always shown or hidden together.
        if (endTimeSet) {
            layout.setFreqVisible(true);
            layout.setEndVisible(true);
        } else {
            layout.setFreqVisible(false);
            layout.setEndVisible(false);
        }
    }

    private void handleEndResult(Intent data) {
        // The "repeat all the time" choice returns no end extra, so the end is cleared.
        if (!data.hasExtra("extra_end_of_repeat")) {
            setEndTime(null, null);
        } else {
            String dateString = data.getStringExtra("extra_end_of_repeat");
            try {
                // TimeUtils.parse gives the start of that day, and the added 86,340,000 ms (23 h
                // 59 min) moves it to 23:59. On a ParseException the toast is shown and the
                // current end is left unchanged.
                long time = TimeUtils.parse(dateString, "yyyy-MM-dd", TimeUtils.getTimeZone());
                // 取所选日期的23:59
                setEndTime(time + 86340000L,
                    dateString);
            } catch (ParseException e) {
                activity.showCenterToastById(R.string.time_format_wrong);
                AppLogger.error("OldRepeatFragment", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void setEndTime(Long time, String value) {
        // A null time shows an empty end row rather than the "repeat all the time" text.
        if (time == null) {
            layout.setEndValue("");
            layout.setEndExtra(null);
        } else {
            layout.setEndValue(value);
            layout.setEndExtra(time);
        }
    }

    @Override
    public void fillSchedule(Schedule schedule) {
        RepeatOption option = (RepeatOption) getModeExtra();
        if (option == null) {
            // With no mode chosen, the schedule is stored as type 1.
            schedule.repeatType = 1;
        } else {
            schedule.repeatType = option.type;
        }
        // The frequency stays 1 unless the frequency row is visible and a choice has been made.
        int freq = 1;
        if (layout.isFreqVisible()) {
            RepeatChoice choice = (RepeatChoice) layout.getFreqExtra();
            if (choice != null) {
                freq = choice.value;
            }
        }
        schedule.repeatFrequency = freq;
        // If the end row is hidden, repeatEndTime is not written and the Schedule keeps its
        // previous value. If the row is visible but has no end, 0 is written.
        if (layout.isEndVisible()) {
            Long time = (Long) layout.getEndExtra();
            if (time == null) {
                schedule.repeatEndTime = 0;
            } else {
                Calendar calendar = TimeUtils.getCalendar();
                calendar.setTimeInMillis(time);
                // Seconds and milliseconds are cleared, so an end of 23:59 from handleEndResult is
                // stored as exactly 23:59:00.000.
                TimeUtils.clearFields(calendar, new int[] { Calendar.SECOND, Calendar.MILLISECOND });
                schedule.repeatEndTime = calendar.getTimeInMillis();
            }
        }
    }

    /**
     * Passed as the select screen's extra, which is why it must be Serializable; startTime is the
     * host time and endTime the initial wheel date.
     */
    private static class EndTimeRange implements Serializable {

        public long startTime;
        public long endTime;
    }

    private static class EndDateSelector implements SingleSelectActivity.ItemActionListener, WheelDialog.ConfirmListener {

        /**
         * Set from the select extra on the first date tap; confirm needs it to check the start
         * time.
         */
        EndTimeRange range;
        private List<Serializable> list;
        /**
         * The last confirmed date, even one that confirm rejected; when set, it takes the place of
         * range.endTime as the wheel's starting date.
         */
        private Long selectedEnd;
        /**
         * Despite its name, this caches the server time offset. Long.MIN_VALUE marks it as not yet
         * fetched.
         */
        private long minTime = Long.MIN_VALUE;

        @Override
        public boolean canSelect(AbsListSelectActivity activity) {
            return true;
        }

        @Override
        public boolean onSelect(AbsListSelectActivity activity, List<Serializable> list, Serializable select, Serializable extra) {
            this.list = list;
            int index = list.indexOf(select);
            // Choosing "repeat all the time" finishes with only the selected index. With no end
            // extra present, handleEndResult clears the end.
            if (index == 0) {
                Intent data = new Intent();
                data.putExtra("extra_selected_index", index);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return true;
            } else {
                range = (EndTimeRange) extra;
                if (minTime == Long.MIN_VALUE) {
                    minTime = ApplicationUtils.getServerTimeOffset();
                }

                // The offset is added to the device clock, so the ±20 year bounds below are
                // measured from that adjusted time.
                long now = minTime + System.currentTimeMillis();
                DateTimeWheelDialog.WheelTextFormatter fomatter = new DateTimeWheelDialog.WheelTextFormatter() {
                    @Override
                    public String format2(int value, Calendar currentItem, boolean isSelect, int field) {
                        String ret = null;
                        switch (field) {
                            case Calendar.YEAR:
                                ret = value + "年";
                                break;
                            case Calendar.MONTH:
                                // Calendar months are zero-based, so the wheel shows value + 1.
                                // Fields other than the five listed get a null label.
                                ret = (value + 1) + "月";
                                break;
                            case Calendar.DAY_OF_MONTH:
                                ret = value + "日";
                                break;
                            case Calendar.HOUR_OF_DAY:
                                ret = value + "时";
                                break;
                            case Calendar.MINUTE:
                                ret = value + "分";
                                break;
                        }
                        return ret;
                    }
                };

                // 最小时间取当前时间的二十年前
                Calendar mindate = TimeUtils.getCalendar();
                mindate.setTimeInMillis(now);
                mindate.add(Calendar.YEAR, -20);

                // 最大时间取当前时间的二十年后
                Calendar maxdate = TimeUtils.getCalendar();
                maxdate.setTimeInMillis(now);
                maxdate.add(Calendar.YEAR, 20);

                // 当前时间取结束时间
                Calendar selected = TimeUtils.getCalendar();
                selected.setTimeInMillis(selectedEnd == null ? range.endTime : selectedEnd);
                // Only the date part matters: the time is cleared, and the wheel shows year, month
                // and day columns.
                TimeUtils.clearTime(selected);

                // 显示并滚动到结束时间
                DateTimeWheelDialog dialog = new DateTimeWheelDialog(activity, mindate, maxdate, selected, new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH }, null, fomatter, true);
                dialog.setTitle(R.string.select_end_of_schedule);
                dialog.setConfirmListener(this);
                dialog.show();
            }
            // Both branches return false. Picking the date item only opens the wheel, and the
            // screen stays open until the user confirms.
            return false;
        }

        @Override
        public boolean confirm(Context context, WheelDialog dialog, int... selectedIds) {
            Calendar selectedCal = ((DateTimeWheelDialog) dialog).getSelectedDate();
            long timeInMills = selectedCal.getTimeInMillis();
            selectedEnd = timeInMills;
            //防止重复的结束日期早于开始时间
            if (timeInMills + 24 * 60 * 60 * 1000 - 60000 < range.startTime) {
                ((AbsListSelectActivity) context).showCenterToastById(R.string.end_time_of_schedule_limit);
                return false;
            }
            String sTime = TimeUtils.formatTime(timeInMills, "yyyy-MM-dd", TimeUtils.getTimeZone());
            // The second list item is relabelled with the chosen date and selected.
            // EndDateResultSelector later extracts that date from the label.
            if (list != null && list.size() >= 2) {
                list.set(1, context.getString(R.string.date_of_end) + "(" + sTime + ")");
                ((SingleSelectActivity) context).setSelectedIndex(1);
                ((SingleSelectActivity) context).notifyDataChanged();
            }
            return true;
        }
    }

    private static class EndDateResultSelector implements SingleSelectActivity.OnBackListener {

        @Override
        public boolean canGoBack(AbsListSelectActivity activity) {
            return true;
        }

        @Override
        public void onBack(AbsListSelectActivity activity, List<Serializable> list, int resultState, Serializable mode, Serializable extra) {
            // A resultState of 1 returns the first yyyy-MM-dd-shaped text found in the selected
            // label as the end date. Any other state just finishes without setting a result.
            if (resultState == 1) {
                Pattern pattern = Pattern.compile("\\d{4,4}\\-\\d{1,2}\\-\\d{1,2}");
                String label = (String) mode;
                Matcher matcher = pattern.matcher(label);
                // If the label holds no such date, for example when no end date was ever
                // confirmed, a format toast is shown and the screen stays open.
                if (matcher.find()) {
                    String sDate = label.substring(matcher.start(), matcher.end());
                    Intent data = new Intent();
                    data.putExtra("extra_end_of_repeat", sDate);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    activity.showToastById(R.string.time_format_wrong);
                    AppLogger.error("OldRepeatFragment", "选择结束重复时间出错");
                }
            } else {
                activity.finish();
            }
        }
    }
}
