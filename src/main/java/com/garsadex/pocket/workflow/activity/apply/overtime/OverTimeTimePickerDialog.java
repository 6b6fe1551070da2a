/*
 * A three-wheel picker for date, hour and minute built on BaseTimeSelectDialog. addWheels creates
 * the wheels, and setupContent then fills them in the order day, hour, minute, so the wheelItems
 * entries line up with the wheelViews indexes 0, 1 and 2. The day wheel lists every day from the
 * first of the month three months back, across thirteen months, and shows "today" for the current
 * date. setInitialValue moves all three wheels to match a timestamp.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapter.WheelAdapter;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 加班日期选择器
 */
public class OverTimeTimePickerDialog extends BaseTimeSelectDialog {

    public OverTimeTimePickerDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void addWheels() {

        // The day wheel takes the remaining width through weight 1, while the hour and minute
        // wheels get fixed pixel widths below.
        LinearLayout.LayoutParams wheelViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        wheelViewParams.weight = 1;
        WheelView view = createWheelView();
        view.setCyclic(true); // 循环滚动
        wheelViews.add(view);
        contentLayout.addView(view, wheelViewParams);
        selectItem(0, new OptionItem(1, ""));

        // 时分
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int hourWeith = 200;
        int minuteWeith = 200;
        // On displays 500 px wide or less, the hour and minute wheels shrink from 200 to 140 px so
        // the day wheel keeps room.
        if (width <= 500) {
            hourWeith = 140;
            minuteWeith = 140;
        }
        LinearLayout.LayoutParams hourParams = new LinearLayout.LayoutParams(hourWeith, ViewGroup.LayoutParams.MATCH_PARENT);
        view = createWheelView();
        view.setCyclic(true);
        wheelViews.add(view);
        contentLayout.addView(view, hourParams);

        LinearLayout.LayoutParams minuteParams = new LinearLayout.LayoutParams(minuteWeith, ViewGroup.LayoutParams.MATCH_PARENT);
        view = createWheelView();
        view.setCyclic(true);
        wheelViews.add(view);
        contentLayout.addView(view, minuteParams);

    }

    @Override
    protected void setupContent() {
        // The order matters because each fill method appends to wheelItems and binds a fixed wheel
        // index: 0 for day, 1 for hour, 2 for minute.
        bindViews();
        checkWheelLists();
        this.fillMinuteWheel();
    }

    protected void bindViews() {
        // 从三个月前的月初开始，共列出13个月的日期
        Calendar calOpt = Calendar.getInstance();
        calOpt.add(Calendar.MONTH, -3);// 选起始时间
        // First pass: sums the real month lengths of thirteen consecutive months starting three
        // months back, which sizes the day array.
        int allDays = 0;
        for (int i = 0; i < 13; i++) {
            allDays += calOpt.getActualMaximum(Calendar.DAY_OF_MONTH);
            calOpt.add(Calendar.MONTH, 1);
        }

        // Second pass: restarts at day 1 of that first month and steps one day per option, so the
        // list ends on the last day of the thirteenth month. Each option's value keeps the current
        // time of day.
        calOpt = Calendar.getInstance();
        calOpt.add(Calendar.MONTH, -3);
        calOpt.set(Calendar.DATE, 1);
        @SuppressWarnings("unchecked")
        OptionItem<Long>[] items = new OptionItem[allDays];
        for (int i = 0, count = items.length; i < count; i++) {
            items[i] = new OptionItem<Long>(calOpt.getTimeInMillis(), formatDate(calOpt.getTimeInMillis()));
            calOpt.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.wheelItems.add(items);
        WheelAdapter<OptionItem> adapter = new WheelAdapter<OptionItem>(getContext(), items);
        setAdapterTextSize(adapter);
        this.wheelViews.get(0).setViewAdapter(adapter);
    }

    /**
     * A null input gives null, and a day matching today's year, month and date gives the "today"
     * string. Any other day gets a two-digit month and day plus the short weekday name in the
     * default locale.
     */
    public String formatDate(Long d) {
        if (d == null)
            return null;

        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(d);
        Calendar calNow = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("MM - dd    E", Locale.getDefault());
        String txt = "";

        if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
                && calDate.get(Calendar.MONTH) == calNow.get(Calendar.MONTH)
                && calDate.get(Calendar.DATE) == calNow.get(Calendar.DATE)) {
            txt = getString2(R.string.today);
            return txt;
        }
        txt = sf.format(calDate.getTime());
        return txt;
    }

    protected void checkWheelLists() {
        @SuppressWarnings("unchecked")
        OptionItem<Integer>[] items = new OptionItem[24];
        for (int i = 0, count = items.length; i < count; i++) {
            items[i] = new OptionItem<Integer>(Integer.valueOf(i), formatHour(i));
        }
        this.wheelItems.add(items);
        WheelAdapter<OptionItem> adapter = new WheelAdapter<OptionItem>(getContext(), items);
        setAdapterTextSize(adapter);
        this.wheelViews.get(1).setViewAdapter(adapter);
    }
    
    public String formatHour(int hour) {
        String txt = "";
        txt += hour;
        if (hour < 10)
            txt = "0" + txt;
        return txt + "时";
    }

    private void fillMinuteWheel() {
        @SuppressWarnings("unchecked")
        OptionItem<Integer>[] items = new OptionItem[60 / wheelCount];
        int i = 0;
        for (int j = 0, count = items.length; j < count; j++) {
            items[j] = new OptionItem<Integer>(Integer.valueOf(i), formatMinute(i));
            i += wheelCount;
        }
        this.wheelItems.add(items);
        WheelAdapter<OptionItem> adapter = new WheelAdapter<OptionItem>(getContext(), items);
        setAdapterTextSize(adapter);
        this.wheelViews.get(2).setViewAdapter(adapter);
    }

    protected String formatMinute(int minute) {
        String txt = "";
        txt += minute;
        if (minute < 10)
            txt = "0" + txt;
        return txt + "分";
    }

    protected void setAdapterTextSize(WheelAdapter<OptionItem> adapter) {
        adapter.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.time_picker_time_item_text_size));
    }

    public void setInitialValue(Long time) {
        // A null time leaves the wheels unchanged. With a five-minute step, a minute that is not a
        // multiple of 5 falls back to 0, so 14:37 selects 14:00; other step sizes pass the minute
        // through unchanged.
        if (time == null)
            return;
        // 选择年月日
        OptionItem item = new OptionItem(time, formatDate(time));
        selectItem(0, item);

        // 时分
        Calendar calTime = Calendar.getInstance();
        calTime.setTimeInMillis(time);
        int tmp = calTime.get(Calendar.HOUR_OF_DAY);
        selectItem(1, new OptionItem(tmp, formatHour(tmp)));
        tmp = calTime.get(Calendar.MINUTE);
        if (this.wheelCount == 5 && tmp % 5 != 0)
            tmp = 0;
        selectItem(2, new OptionItem(tmp, formatMinute(tmp)));
    }

}
