/*
 * An hour-and-minute picker with two wheels, built on BaseTimeSelectDialog and its inherited
 * wheelViews, wheelItems and contentLayout. addWheels adds two cyclic wheels. setupContent then
 * fills wheel 0 with hours 00 to 23 and wheel 1 with minutes 00 to 59, so index i of wheelItems
 * matches index i of wheelViews. Confirming hands the selected items to buttonListener, cancelling
 * calls the CancelCallback, and setTime preselects both wheels from an hour:minute string.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapter.WheelAdapter;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间界面
 */
public class SelectTimeDialog extends BaseTimeSelectDialog {

    private CancelCallback cancelCallback;

    public SelectTimeDialog(Context context) {
        super(context);
    }

    @Override
    protected void addWheels() {
        // A width of 0 with weight 1 splits the row evenly. The same params object serves both
        // wheels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        WheelView wheelView = createWheelView();
        wheelView.setCyclic(true);
        wheelViews.add(wheelView);
        contentLayout.addView(wheelView, lp);

        wheelView = createWheelView();
        wheelView.setCyclic(true);
        wheelViews.add(wheelView);
        contentLayout.addView(wheelView, lp);
      
    }

    @Override
    protected void setupContent() {
        // Both wheels must already exist, because these calls index wheelViews 0 and 1. Hours must
        // also be added to wheelItems before minutes.
        bindViews();

        checkWheelLists();

    }

    private void bindViews() {

        OptionItem[] hourString = new OptionItem[24];
        int len = hourString.length;
        for (int i = 0; i < len; i++) {
            hourString[i] = new OptionItem<>(i, formatTime(i));
        }
        wheelItems.add(hourString);
        WheelAdapter<OptionItem> hourAdapter = new WheelAdapter<>(getContext(), hourString);
        applyTextSize(hourAdapter);
        wheelViews.get(0).setViewAdapter(hourAdapter);
    }

    public String formatTime(int i) {
        String t = i + "";
        if (i < 10) {
            t = "0" + i;
        }
        return t;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_cancel:
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                break;
            case R.id.txt_ok:
                try {
                    if (buttonListener != null) {
                        List<OptionItem> list = new ArrayList<>();

                        // Walks wheelItems and pairs each array with the wheel at the same index,
                        // so the list holds the hour first and then the minute.
                        int len = wheelItems.size();
                        for (int i = 0; i < len; i++) {

                            final WheelView wheel = wheelViews.get(i);
                            final int selectedIndex = wheel.getCurrentItem();
                            OptionItem item = wheelItems.get(i)[selectedIndex];
                            list.add(item);
                        }
                        buttonListener.onClick(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void checkWheelLists() {

        OptionItem[] mCheckItems = new OptionItem[60];
        int len = mCheckItems.length;
        for (int i = 0; i < len; i++) {
            mCheckItems[i] = new OptionItem<>(i, formatTwoDigits(i));
        }
        wheelItems.add(mCheckItems);
        WheelAdapter<OptionItem> mCheckItemsAdapter = new WheelAdapter<>(getContext(), mCheckItems);
        applyTextSize(mCheckItemsAdapter);
        wheelViews.get(1).setViewAdapter(mCheckItemsAdapter);
    }

    private String formatTwoDigits(int i) {
        String t = i + "";
        if (i < 10) {
            t = "0" + i;
        }
        return t;
    }

    private void applyTextSize(WheelAdapter<OptionItem> mCheckItemsAdapter) {
        Context ctx = getContext();
        int px = ctx.getResources().getDimensionPixelSize(R.dimen.time_picker_time_item_text_size);

        mCheckItemsAdapter.setTextSize(px);
    }


    /**
     * For example, 08:05 splits into 08 and 05, parses to 8 and 5, and selects 08 and 05. A string
     * that does not split into exactly two parts selects 00:00. An empty or null string changes
     * nothing.
     */
    public void setTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            String[] split = time.split(":");
            int hour = 0,min=0;
            int len =split.length;
            if (len==2) {
                hour = parseTimeField(split[0]);
                min = parseTimeField(split[1]);
            }
            selectItem(0, new OptionItem<>(hour, formatTime(hour)));
            selectItem(1, new OptionItem<>(min, formatTwoDigits(min)));

        }
    }

    private int parseTimeField(String s) {
        int re =0;
        if (!TextUtils.isEmpty(s)) {
            // Drops one leading zero before parsing, so 09 becomes 9 and 00 becomes 0. Non-numeric
            // text makes Integer.valueOf throw NumberFormatException.
            if (s.length()>1&& s.charAt(0) == '0') {
                re =Integer.valueOf(s.substring(1));
            }else {
                re=   Integer.valueOf(s);
            }
        }
        return re;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface CancelCallback {
        public void onCancel();
    }
}
