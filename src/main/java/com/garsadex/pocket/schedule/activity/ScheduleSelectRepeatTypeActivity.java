/*
 * Lets the user pick a repeat type on a wheel and, for daily, weekly and monthly repeats, set
 * options in a fragment shown beneath it, then returns the choice as the activity result. The
 * starting type, frequency, days and schedule time come from the intent. The schedule time seeds
 * the weekly and monthly fragments, and intent days replace those defaults for the matching type.
 * Wheel positions 0 to 4 stand for none, day, week, month and year, and scrolling swaps the
 * fragment in the fl_frag container; leaving by the title button or system back returns RESULT_OK
 * with the current selection.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelScrollListener;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.schedule.ScheduleDayUtils;
import com.garsadex.pocket.schedule.fragment.DayFrequencyFragment;
import com.garsadex.pocket.schedule.fragment.MonthdaysFragment;
import com.garsadex.pocket.schedule.fragment.WeekdaysFragment;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.PlainTextForm;
import com.garsadex.pocket.uin.widget.WheelSelectView;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择行程提醒重复类型界 【注】这个界面作为独立的数据选择界面存在，不负责任何逻辑处理
 * 显示类的操作可以提供一些通用的封装，方便调用
 */
public class ScheduleSelectRepeatTypeActivity extends BaseScrollActivity implements WheelScrollListener {
    /** 重复类型选择的组件 */
    private WheelSelectView wheelView;
    /** 显示重复类型的文本 */
    private PlainTextForm repeatTypeForm;
    /** 容器Frame */
    private FrameLayout frameLayout;

    /** 每天重复的频度 */
    private int frequency;
    /** 每周or每月重复的天数 */
    private ArrayList<Integer> repeatDays;
    /** 可供选择的重复类型 */
    private ArrayList<StringValue> repeatTypes;
    /** 用户默认的重复类型 */
    private RepeatTypeVo repeatType;

    /** 日程提醒的时间 */
    private long scheduleTime;

    /**
     * Holds the fragment now in fl_frag, or null for no repeat and yearly.
     */
    private Fragment currentFragment;
    private DayFrequencyFragment dayFragment;
    private WeekdaysFragment weekFragment;
    private MonthdaysFragment monthFragment;

    @Override
    protected String getLoggingTag() {
        return "ScheduleSelectRepeatTypeActivity";
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_schedule_select_repeat_type;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.staff_schedule_repeat);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { ImageButton.class, R.drawable.new_back_btn };
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        repeatType = intent.getParcelableExtra("extra_default_repeat_type");
        // 默认不重复
        if (repeatType == null) {
            // Falls back to code 1 with the no-repeat label when the caller passes no type.
            repeatType = new RepeatTypeVo(1, getString(R.string.repeat_no));
        }
        // extra_frequency defaults to 1, while extra_repeat_days may be null.
        frequency = intent.getIntExtra("extra_frequency", 1);
        repeatDays = intent.getIntegerArrayListExtra("extra_repeat_days");
        // Defaults to 0 and is converted unchanged by setupFragments.
        scheduleTime = intent.getLongExtra("extra_schedule_time", 0L);
        return intent;
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // 初始化组件
        frameLayout = (FrameLayout) findViewById(R.id.fl_frag);
        repeatTypeForm = (PlainTextForm) findViewById(R.id.ptf_repeat_type);
        wheelView = (WheelSelectView) findViewById(R.id.wsv);
        // This activity receives the scroll events, and onScrollingFinished updates the shown
        // option.
        wheelView.addScrollingListener(this);
        wheelView.setParentScrollView(getScrollView());

        // onLoadFinished2 calls into the fragments built here, so this must have run first.
        setupFragments();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // 设置选择重复条件
        if (repeatType.code == 2) {
            dayFragment.setFrequency(frequency);
        } else if (repeatType.code == 3) {
            weekFragment.setSelectedIndexes(repeatDays);
        } else if (repeatType.code == 4) {
            monthFragment.setSelectedDays(repeatDays);
        }

        // 设置重复类型
        if (repeatTypes == null) {
            // Loaded once and kept; the wheel lists them in this order.
            repeatTypes = new ArrayList<StringValue>(RepeatTypeVo.loadAll(this));
        }
        wheelView.setDatas(repeatTypes);
        // The position comes from indexOf, so it depends on the incoming RepeatTypeVo being equal
        // to an entry from loadAll.
        int index = repeatTypes.indexOf(repeatType);
        wheelView.setCurrentItem(index);
        selectRepeatType(index);
    }

    private void setupFragments() {
        dayFragment = new DayFrequencyFragment();
        weekFragment = new WeekdaysFragment();

        // 初始化选中周日期
        Calendar calendar = TimeUtils.toCalendar(scheduleTime);
        // The weekday is reordered by toMondayFirst before it serves as a selection index.
        int dayOfWeek = TimeUtils.getDayOfWeek(calendar);
        List<Integer> selected = new ArrayList<Integer>();
        selected.add(dayOfWeek);
        // 转换星期的索引
        weekFragment.setSelectedIndexes(ScheduleDayUtils.toMondayFirst(selected));

        // 初始化选中月日期
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthFragment = new MonthdaysFragment();
        List<Integer> selectedDays = new ArrayList<Integer>();
        // Month days are stored zero-based, e.g. the 15th becomes index 14.
        selectedDays.add(dayOfMonth - 1);
        monthFragment.setSelectedDays(selectedDays);
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    @Override
    protected void onLeftButtonClick() {
        Intent data = new Intent();
        int index = wheelView.getCurrentItem();
        // Folds the position into 0 to 4, e.g. 7 gives 2, the weekly case, and the same index
        // picks the returned type from repeatTypes.
        int selectedIndex = index % 5;
        data.putExtra("extra_repeat_type", (Parcelable) repeatTypes.get(selectedIndex));
        // 读取各个fragment的值
        switch (selectedIndex) {
        case 1:
            dayFragment.getSelectedIndex();
            data.putExtra("extra_repeat_frequency", dayFragment.getFrequency());
            break;
        case 2:
            // Weekly and monthly both use extra_repeat_days, so the caller tells them apart by
            // extra_repeat_type; the new ArrayList goes to putExtra as Serializable.
            data.putExtra("extra_repeat_days", new ArrayList<Integer>(weekFragment.getSelectedIndexes()));
            break;
        case 3:
            data.putExtra("extra_repeat_days", new ArrayList<Integer>(monthFragment.getSelectedDays()));
            break;
        default:
            break;
        }
        // No repeat and yearly add only the type.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        selectRepeatType(wheel.getCurrentItem());
    }

    /**
     * 选择重复类型
     */
    private void selectRepeatType(int index) {
        // Cases 0 and 4 have no options, so any shown fragment is removed; indices outside 0 to 4
        // change nothing.
        switch (index) {
        case 0:
            repeatTypeForm.setValue(R.string.repeat_no);
            if (currentFragment != null) {
                hideFragment(currentFragment);
            }
            currentFragment = null;
            break;
        case 1:
            repeatTypeForm.setValue(R.string.repeat_day);
            showFragment(dayFragment);
            currentFragment = dayFragment;
            break;
        case 2:
            repeatTypeForm.setValue(R.string.repeat_week);
            showFragment(weekFragment);
            currentFragment = weekFragment;
            break;
        case 3:
            repeatTypeForm.setValue(R.string.repeat_month);
            showFragment(monthFragment);
            currentFragment = monthFragment;
            break;
        case 4:
            repeatTypeForm.setValue(R.string.repeat_year);
            if (currentFragment != null) {
                hideFragment(currentFragment);
            }
            currentFragment = null;
            break;
        }

    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever sits in fl_frag and tags the fragment with its class name.
        fragTransaction.replace(R.id.fl_frag, fragment, fragment.getClass().getName());
        FragmentUtils.commit(fragTransaction);
    }

    private void hideFragment(Fragment fragment) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // Removes rather than hides, so the fragment leaves the container until replace shows it
        // again.
        fragTransaction.remove(fragment);
        FragmentUtils.commit(fragTransaction);
    }
}
