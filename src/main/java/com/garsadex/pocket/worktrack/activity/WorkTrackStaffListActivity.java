/*
 * Shows a paged list of WtTrackLineVo track lines fetched from RealTimeDataRepository. The query
 * uses two fields as parameters: rangeHours, set from the second filter list, and selectedTime,
 * set from a year/month/day wheel dialog opened from a custom filter face. Changing either one
 * clears the list and reruns task 65280 with type 3. newPageResult fetches 15 lines starting from
 * the item passed as the query extra. newPageResultWith fetches lines after lastCursor and passes
 * the previous result's items as exclusions. Tapping a row opens the detail screen for lines whose
 * id is nonzero.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseListTemplateLocalAndNetActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DateFormats;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.ids.VersionedId;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements WheelDialog.ConfirmListener so the date dialog built in bindItem reports its
 * selection to confirm() in this activity.
 */
public class WorkTrackStaffListActivity extends BaseListLNFilterBarActivity<WtTrackLineVo> implements WheelDialog.ConfirmListener {

    /**
     * 时间范围筛选值，依次对应筛选列表的各项：-6、3、2、1、0，默认 -6
     */
    public int rangeHours = -6;

    /**
     * Holds the query date in milliseconds. Both fetch methods pass it, and the time filter face
     * displays it.
     */
    public Long selectedTime = RealTimeDataRepository.defaultTime();

    /**
     * Assigned only in bindItem. confirm() writes to it, so the dialog that triggers confirm() can
     * only exist after bindItem has created this view.
     */
    TextView timeFilterView = null;

    @Override
    public int getBackgroundColor() {
        return WorkTrackStaffListActivity.this.getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {

        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_staff_track_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * Builds two filter items. The first is a custom time item (type 100, style 3, position 1).
     * The second is an array filter of type 2 built from the reorder key list, and onFilterChanged
     * turns its positions into rangeHours.
     */
    @Override
    public List<FilterItem> getFilterItems() {
        List<FilterItem> items = new ArrayList<FilterItem>();
        FilterItem timeItem = new FilterItem<>();
        timeItem.type = 100;
        timeItem.style = 3;
        timeItem.position = 1;
        items.add(timeItem);
        items.add(FilterBarFactory.createArrayFilter(this, 2, R.array.worktrack_reorder_keylist, null));

        return items;
    }

    @Override
    protected void bindItem(FilterBar filterBar, final FilterItem item) {
        super.bindItem(filterBar, item);

        // A new face view is inflated on each call, and timeFilterView is repointed at it, so
        // later date updates go to the most recently bound face.
        View customView = getLayoutInflater().inflate(R.layout.view_worktrack_filterbar_time, null);
        timeFilterView = (TextView) customView.findViewById(R.id.tv_time_filter);

        timeFilterView.setText(DateFormats.format(selectedTime, DateFormats.DATE_FORMAT));
        timeFilterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.filter_bar_face_text_size_when_4));

        filterBar.addCustomFace(customView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeWheelDialog.WheelTextFormatter formatter = new DateTimeWheelDialog.WheelTextFormatter() {
                    @Override
                    public String format2(int value, Calendar c2, boolean yearSet, int unit) {
                        String text = "";
                        switch (unit) {
                            case Calendar.YEAR:
                                text = value + getString(R.string.unit_year);// "年";
                                break;
                            case Calendar.MONTH:
                                text = (value + 1) + getString(R.string.unit_month);// "月";
                                break;
                            case Calendar.DAY_OF_MONTH:
                                text = value + getString(R.string.unit_ri);// "日";
                                break;
                            default:
                                break;
                        }
                        return text;
                    }
                };


                // 起始时间
                Calendar minDate = Calendar.getInstance();
                try {
                    // The earliest selectable date comes from parsing this string. If parsing
                    // fails, the code uses the fixed millisecond value in the catch block and logs
                    // the error.
                    long date = TimeUtils.parseDate("2017-1-1");
                    minDate.setTimeInMillis(date);
                } catch (ParseException e) {
                    minDate.setTimeInMillis(1483200000L);
                    AppLogger.error(TAG, "parseStringTimeToLong Exception");
                }
                minDate.add(Calendar.YEAR, 0);

                // 当前选中的时间
                Calendar now = TimeUtils.getCalendar();
                // Set to the currently selected time and passed to the dialog right after minDate.
                now.setTimeInMillis(selectedTime);
                now.add(Calendar.YEAR, 0);


                Calendar selectedDate = TimeUtils.getCalendar();
                selectedDate.setTimeInMillis(selectedTime);
                // The initial wheel selection is selectedTime with its time-of-day cleared.
                TimeUtils.clearTime(selectedDate);

                // The year wheel does not wrap around at its ends, while the month and day wheels
                // do.
                Map<Integer, Boolean> yearFieldCycleMap = new HashMap<>();
                yearFieldCycleMap.put(Calendar.YEAR, false);
                yearFieldCycleMap.put(Calendar.MONTH, true);
                yearFieldCycleMap.put(Calendar.DAY_OF_MONTH, true);

                // The wheels are year, month and day in that order. Because the confirm listener
                // is this activity, a confirmed choice arrives in confirm().
                DateTimeWheelDialog dateTimeWheelDialog = new DateTimeWheelDialog(WorkTrackStaffListActivity.this, minDate, now, selectedDate, new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH}, null, formatter, yearFieldCycleMap);
                dateTimeWheelDialog.setConfirmListener(WorkTrackStaffListActivity.this);
                dateTimeWheelDialog.show();

            }
        }, Integer.MAX_VALUE);
    }

    @Override
    public void onFilterChanged(FilterItem filterItem, int pos) {
        // The old value is kept so the list reloads only when the range actually changes. For
        // example, picking position 0 while rangeHours is already -6 does nothing.
        int originalRangeHours = rangeHours;
        switch (filterItem.type) {
            case 2:
                // Positions outside 0–4 fall to the default case and leave rangeHours as it was.
                switch (pos) {
                    case 0:
                        rangeHours = -6;
                        break;
                    case 1:
                        rangeHours = 3;
                        break;
                    case 2:
                        rangeHours = 2;
                        break;
                    case 3:
                        rangeHours = 1;
                        break;
                    case 4:
                        rangeHours = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        if (originalRangeHours != rangeHours) {
            clearData();
            // Clears the current rows before re-running the load, the same steps confirm() takes
            // after a date change.
            executeTask(65280, 3, new Object[]{});
        }
    }

    @Override
    public void onContactChosen(Contact contact) {

    }

    @Override
    public long getItemId2(int pos) {
        // Row ids are simply adapter positions, so they are not stable across data changes.
        return pos;
    }

    @Override
    protected View createItemView(int pos, View v, ViewGroup parent, LayoutInflater inflater) {
        return WorkTrackViewUtils.WorkTrackDetailListController.getView(this, getDataList(), pos, v, parent, inflater, imageCache, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!FastClickUtils.isFastClick()) {
            // getListHeaderCount() is subtracted from the list position to get the data index.
            // Positions that land outside the data list are ignored.
            int index = position - getListHeaderCount();
            if (index >= 0 && CollectionUtils.isValidIndex(getDataList(), index)) {
                WtTrackLineVo vo = getItem2(index);
                // Lines with an id of 0 are not opened.
                if (vo != null && vo.id != 0L) {
                    WorkTrackNavigator.startDetailActivity(this, vo, true);
                }
            }
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Paging cursor taken from result.tag of the last fetchLinesAfter call. It is reset to null
     * for every task type except 1, so only type 1 continues from the previous page.
     */
    VersionedId lastCursor = null;

    @Override
    protected TaskResult newPageResult(int taskType, @Nullable Object queryExtra, BackgroundTask2 task) {
        // The query extra is treated as the line to start from and is passed as-is to fetchLines,
        // null included.
        WtTrackLineVo beginVo = (WtTrackLineVo) queryExtra;
        CancelableResult result = RealTimeDataRepository.fetchLines(rangeHours, selectedTime, 15, beginVo);
        // The first TaskResult argument is the inverse of success, so a failed fetch produces a
        // result flagged as an error.
        TaskResult taskResult = new TaskResult(!result.success, result.extra, result.items, false);
        // For task types 0 and 3, a non-empty page is posted to the task right away and also
        // returned. An empty page is only returned.
        if (taskType == 0 || taskType == 3) {
            if (CollectionUtils.isNotEmpty(result.items)) {
                task.postResult(taskResult);
            }
        }
        return taskResult;
    }

    @Override
    protected TaskResult newPageResultWith(int taskType, @Nullable Object queryExtra, BackgroundTask2 task, TaskResult lastTaskResult) {
        TaskResult rt = null;

        if (taskType != 1) {
            lastCursor = null;
        }
        // Items from the previous result are passed as exclusions only when that result has items.
        // Otherwise null is passed.
        List excludings = (lastTaskResult != null && CollectionUtils.isNotEmpty(lastTaskResult.items)) ? lastTaskResult.items : null;
        CancelableResult result = RealTimeDataRepository.fetchLinesAfter(rangeHours, selectedTime, 15, lastCursor, excludings);

        if (result != null) {
            lastCursor = (VersionedId) result.tag;
            if (result.success) {
                // If the previous result has items, that result is posted again and the method
                // returns null. The new fetch is then used only for its cursor.
                if (lastTaskResult != null && CollectionUtils.isNotEmpty(lastTaskResult.items)) {
                    task.postResult(lastTaskResult);
                } else {
                    rt = new TaskResult(!result.success, result.extra, result.items, true);
                    task.postResult(rt);
                }
            } else {
                // A failed fetch is posted as an error result that still carries the fetched extra
                // and items.
                rt = new TaskResult(true, result.extra, result.items, true);
                task.postResult(rt);
            }
        }

        // Returns null when the repository returns null (nothing is posted in that case) and on
        // the success path that re-posts lastTaskResult.
        return rt;
    }

    @Override
    protected Object getItemKey(@NonNull WtTrackLineVo wtTrackLineVo) {
        // The line object itself is the key, so keying and isDuplicate both rely on
        // WtTrackLineVo.equals.
        return wtTrackLineVo;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.work_track_staff_list_empty_tips);
    }

    @Override
    protected boolean isDuplicate(@NonNull WtTrackLineVo wtTrackLineVo, @NonNull WtTrackLineVo vo1) {
        return wtTrackLineVo.equals(vo1);
    }


    @Override
    public boolean confirm(Context context, WheelDialog dialog, int... index) {
        DateTimeWheelDialog dtDialog = (DateTimeWheelDialog) dialog;
        // The selected date is read back from the dialog as a Calendar, and its milliseconds
        // become the new query date.
        Calendar selectedDate = dtDialog.getSelectedDate();
        long time = selectedDate.getTimeInMillis();
        selectedTime = time;
        timeFilterView.setText(DateFormats.format(selectedTime, DateFormats.DATE_FORMAT));

        // This second setText replaces the text set just above. The displayed date is formatted in
        // TimeUtils.getTimeZone().
        String dateText = TimeUtils.formatTime(time, DateFormats.DATE_FORMAT, TimeUtils.getTimeZone());
        timeFilterView.setText(dateText);

        // Changing the date always reloads, even if the same day is confirmed again.
        clearData();
        executeTask(65280, 3, new Object[]{});
        return true;
    }
}
