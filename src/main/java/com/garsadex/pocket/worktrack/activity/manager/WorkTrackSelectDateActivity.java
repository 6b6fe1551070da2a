/*
 * Lets the user toggle which days in a weekly list are selected, open a per-day time editor for a
 * selected day, and open a calendar that edits added and excluded dates. Every edit goes into the
 * dateLine object read from the intent. parseIntentExtras reads dateLine, the base time points and
 * timeType before onResume2 builds the list. Results from the two child screens come back through
 * onActivityResult, which tells them apart by request code. A calendar result replaces
 * dateLine.selfDefineTime; a per-day result replaces one entry of dateLine.dates. Both exit paths
 * return dateLine with RESULT_OK, so the caller gets the edits without a separate save step.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineAddTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtSelectDateLineVo;
import com.garsadex.pocket.worktrack.vo.WtSelectDateVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位时间的日期选择：一周七天，点一行选中或取消；选中的一天点图标可单独设置时间(WorkTrackCustomTimeActivity)。
 * 自定义日期(WorkTrackCalendarViewActivity)增减的日期放在 selfDefineTime 中。返回时带回 action_wt_select_date_line_vo。
 */
public class WorkTrackSelectDateActivity extends BaseActivity implements WorkTrackViewUtils.WorkTrackTimeSelectDayListController.OnClick {

    /**
     * Request codes that onActivityResult uses to tell the per-day editor's result from the
     * calendar's result, so the two must stay distinct.
     */
    private static final int REQUEST_CUSTOM_TIME = 305;
    private static final int REQUEST_CALENDAR = 306;

    /**
     * Passed unchanged to the per-day editor and sent inverted to the calendar as is_one.
     */
    private boolean timeType;
    private WtSelectDateLineVo dateLine;
    /**
     * Base time points from the caller, possibly null. They are forwarded to both child screens,
     * and applyCalendar uses them as templates when it turns calendar items back into points.
     */
    private ArrayList<WtTimePoint> timePoints;
    /**
     * Row labels; their count also caps how many dates the list shows.
     */
    private String[] weekDays;
    /**
     * Created on the first onResume2 and kept afterwards; onResume2 uses a non-null value to tell
     * that the list is already set up.
     */
    private BaseAdapter adapter;

    @Override
    protected String getLoggingTag() {
        return "WorkTrackSelectDateActivity";
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        timeType = intent.getBooleanExtra("action_wt_time_type", false);
        dateLine = intent.getParcelableExtra("action_wt_select_date_line_vo");
        // A missing extra is replaced with a fresh object so the rest of the activity can
        // dereference dateLine.
        if (dateLine == null) {
            dateLine = new WtSelectDateLineVo();
        }
        // May be null when the caller sends no list; openCalendar, applyCalendar and onClick each
        // allow for that.
        timePoints = intent.getParcelableArrayListExtra("action_wt_time_point_list");
        weekDays = getResources().getStringArray(R.array.work_day_time_arrrays);
        return super.parseIntentExtras(intent);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_select_date_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_work_track_select_date;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // onResume2 also runs when returning from a child screen; this guard stops the adapter and
        // listeners from being created again.
        if (adapter != null) {
            return;
        }
        ListView listView = (ListView) findViewById(R.id.lv_work_track_select_date);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Shows no more rows than there are labels. For example, 9 dates with 7 labels
                // gives 7 rows, so getView never indexes past weekDays.
                return Math.min(dateLine.dates.size(), weekDays.length);
            }

            @Override
            public Object getItem(int position) {
                return dateLine.dates.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passing this activity as the OnClick target routes icon taps in a row to
                // onClick(View, int).
                return WorkTrackViewUtils.WorkTrackTimeSelectDayListController.getView(WorkTrackSelectDateActivity.this,
                        dateLine.dates, position, convertView, parent, LayoutInflater.from(WorkTrackSelectDateActivity.this),
                        weekDays, WorkTrackSelectDateActivity.this);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WtSelectDateVo vo = dateLine.dates.get(position);
                // Toggles the day and flags it as changed; onActivityResult folds changed into
                // configured for a vo returned by the per-day editor.
                vo.selected = !vo.selected;
                vo.changed = true;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.self_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar();
            }
        });
    }

    /** 自定义日期：选中的天为周循环，已加的日期为指定日期，排除的日期照旧 */
    private void openCalendar() {
        // Each selected day becomes one TwiceData that carries its day index and its own time
        // points as repeat items; unselected days are left out.
        ArrayList<TwiceData> weeks = new ArrayList<TwiceData>();
        for (WtSelectDateVo vo : dateLine.dates) {
            if (vo.selected) {
                TwiceData week = new TwiceData();
                // 日历收到的星期周一为 0
                week.weekDay = vo.day - 1;
                week.weekday = vo.day - 1;
                // A day with a null timePoints list gets an empty repeat list, because
                // toRepeatTimes checks for null.
                week.repeatTimes = toRepeatTimes(vo.timePoints);
                weeks.add(week);
            }
        }
        // Falls back to an empty WtSelfDefineTime so a line with no custom dates still opens the
        // calendar; this fallback is not stored on dateLine.
        WtSelfDefineTime self = dateLine.selfDefineTime != null ? dateLine.selfDefineTime : new WtSelfDefineTime();
        ArrayList<TwiceData> defines = new ArrayList<TwiceData>();
        // A null addTimes list is iterated as an empty list.
        for (WtSelfDefineAddTime addTime : self.addTimes == null ? new ArrayList<WtSelfDefineAddTime>() : self.addTimes) {
            TwiceData define = new TwiceData();
            define.date = addTime.date;
            define.repeatTimes = toRepeatTimes(addTime.timePoints);
            defines.add(define);
        }
        Intent intent = new Intent(this, WorkTrackCalendarViewActivity.class);
        intent.putExtra("is_one", !timeType);
        // base_pos is sent as null when the caller gave no base time points.
        intent.putParcelableArrayListExtra("base_pos", timePoints == null ? null : toRepeatTimes(timePoints));
        intent.putParcelableArrayListExtra("select_pos", weeks);
        intent.putParcelableArrayListExtra("define_pos", defines);
        // Excluded dates go out as a long array under exclude_date; applyCalendar reads the same
        // key back with getLongArrayExtra.
        intent.putExtra("exclude_date", StringUtils.toLongArray(self.excludeDates));
        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    /**
     * Builds one repeat item per point, in order, with its list index as position, marked
     * selected, and its time as clock text from WorkTrackFormatter.formatClock. A null list gives
     * an empty result.
     */
    private static ArrayList<RepeatTimeItem> toRepeatTimes(List<WtTimePoint> points) {
        ArrayList<RepeatTimeItem> items = new ArrayList<RepeatTimeItem>();
        for (int i = 0; points != null && i < points.size(); i++) {
            RepeatTimeItem item = new RepeatTimeItem();
            item.position = i;
            item.selected = 1;
            item.value = WorkTrackFormatter.formatClock(points.get(i).time);
            items.add(item);
        }
        return items;
    }

    /** 日历返回的指定日期与排除日期 */
    private void applyCalendar(Intent data) {
        // Builds a new WtSelfDefineTime from the calendar's result instead of editing the old one,
        // so only what the calendar sends back is kept.
        WtSelfDefineTime self = new WtSelfDefineTime();
        self.excludeDates = StringUtils.toLongList(data.getLongArrayExtra("exclude_date"));
        self.addTimes = new ArrayList<WtSelfDefineAddTime>();
        ArrayList<TwiceData> defines = data.getParcelableArrayListExtra("define_pos");
        for (TwiceData define : defines == null ? new ArrayList<TwiceData>() : defines) {
            WtSelfDefineAddTime addTime = new WtSelfDefineAddTime();
            addTime.date = define.date;
            addTime.timePoints = new ArrayList<WtTimePoint>();
            List<RepeatTimeItem> items = define.getItems();
            // Pairs each returned item with the base point at the same index, keeping that point's
            // index and type and taking the parsed time. Any surplus on either side is dropped: 3
            // items with 2 base points gives 2 points, and a null base list gives none.
            for (int i = 0; items != null && timePoints != null && i < items.size() && i < timePoints.size(); i++) {
                WtTimePoint point = new WtTimePoint();
                point.index = timePoints.get(i).index;
                point.type = timePoints.get(i).type;
                point.time = TimeUtils.parseTime(items.get(i).value);
                addTime.timePoints.add(point);
            }
            self.addTimes.add(addTime);
        }
        // Recomputes type from the new lists before the object replaces dateLine.selfDefineTime.
        self.updateType();
        dateLine.selfDefineTime = self;
    }

    /** 选中的一天点图标：单独设置这一天的时间 */
    @Override
    public void onClick(View view, int position) {
        // Icon taps on unselected days do nothing; only a selected day can be given its own times.
        WtSelectDateVo vo = dateLine.dates.get(position);
        if (!vo.selected) {
            return;
        }
        Intent intent = new Intent(this, WorkTrackCustomTimeActivity.class);
        intent.putExtra("action_wt_time_type", timeType);
        // The position goes out with the request and comes back in the result, so onActivityResult
        // knows which entry to replace.
        intent.putExtra("action_time_select_position", position);
        intent.putExtra("action_wt_select_data_vo", vo);
        if (timePoints != null) {
            intent.putParcelableArrayListExtra("action_wt_time_point_list", timePoints);
        }
        startActivityForResult(intent, REQUEST_CUSTOM_TIME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A calendar result is applied and handled here alone. Cancelled results and results with
        // no data leave dateLine unchanged.
        if (requestCode == REQUEST_CALENDAR && resultCode == Activity.RESULT_OK && data != null) {
            applyCalendar(data);
            return;
        }
        if (requestCode != REQUEST_CUSTOM_TIME || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A missing position reads as -1 and fails the range check below.
        int position = data.getIntExtra("action_time_select_position", -1);
        WtSelectDateVo vo = data.getParcelableExtra("action_wt_select_data_vo");
        if (vo != null && position >= 0 && position < dateLine.dates.size()) {
            // The returned day ends up configured if it already was or if the editor changed it; a
            // day that was configured stays configured.
            vo.configured = vo.configured || vo.changed;
            // Stores the editor's copy in place of the old entry instead of updating the old
            // object.
            dateLine.dates.set(position, vo);
            // Covers a result that arrives before onResume2 has created the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // Always RESULT_OK, even when nothing was changed.
        Intent data = new Intent();
        data.putExtra("action_wt_select_date_line_vo", dateLine);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
