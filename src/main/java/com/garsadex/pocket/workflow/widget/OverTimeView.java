/*
 * Overtime entry row with start and end time fields, a numbered title and a delete button, used by
 * a TimeRangeFormBase form. Each time is kept as a millisecond Long alongside its display text.
 * The setters store the value and show it through TimeUtils, while the Str getters render the
 * stored values in the compact dateFormat pattern. The caller supplies the click handling for the
 * time fields, and delete is forwarded to the form's removeItem.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.apply.overtime.TimeRangeFormBase;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OverTimeView extends BaseWorkflowFieldView {
    protected TextFieldView startTimeField;
    protected TextFieldView endTimeField;
    protected TextView overTimeNumView;
    protected TextView deleteButton;
    /**
     * Null until setStartTimeTextItemValue runs; that method sets this value and the display text
     * together, and endTime works the same way.
     */
    protected Long startTime;
    protected Long endTime;
    /**
     * The pattern yields 12 digits with no separators: four-digit year, then month, day, 24-hour
     * hour and minute, in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
    protected TimeRangeFormBase listener;

    public OverTimeView(Context context, TimeRangeFormBase listener2) {
        super(context, null);
        this.listener = listener2;
        setupListeners();
    }

    @Override
    protected void parseAttributes(AttributeSet attrs) {

    }

    @Override
    protected int getContentView() {
        return R.layout.view_over_time;
    }

    @Override
    protected void initViews() {
        startTimeField = (TextFieldView) contentView.findViewById(R.id.tfv_start_time);
        endTimeField = (TextFieldView) contentView.findViewById(R.id.tfv_end_time);
        overTimeNumView = (TextView) contentView.findViewById(R.id.tv_over_time_num);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete_over_time);
    }
    
    /**
     * Called from the constructor after the base constructor; it needs deleteButton from
     * initViews.
     */
    protected void setupListeners(){
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeItem(OverTimeView.this);
            }
        });
    }

    public void setOverTimeNumText(String text) {
        overTimeNumView.setText(text);
    }

    public void setDeleteBtnVisible(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    public void setOverTimeNumText(int resId) {
        overTimeNumView.setText(resId);
    }

    /**
     * Click handling for each time field comes from the caller; this view only stores and shows
     * what the setters are given.
     */
    public void setStartTimeOnClickListener(OnClickListener listener) {
        startTimeField.setOnClickListener(listener);
    }

    public void setEndTimeOnClickListener(OnClickListener listener) {
        endTimeField.setOnClickListener(listener);
    }

    /**
     * Returns the displayed TimeUtils text, whose format can differ from getStartTimeStr's
     * pattern.
     */
    public CharSequence getStartTimeTextItemValue() {
        return  startTimeField.getTextItemValue();
    }

    /**
     * Stores the value for getStartTime and getStartTimeStr, then shows the value formatted by
     * TimeUtils.formatTime.
     */
    public void setStartTimeTextItemValue(Long value) {
        this.startTime = value;
        String timeStr = TimeUtils.formatTime(value);
        startTimeField.setTextItemValue(timeStr);
    }

    public CharSequence getEndTimeTextItemValue() {
        return endTimeField.getTextItemValue();
    }

    public void setEndTimeTextItemValue(Long value) {
        this.endTime = value;
        String timeStr = TimeUtils.formatTime(value);
        endTimeField.setTextItemValue(timeStr);
    }

    public Long getStartTime(){
        return startTime;
    }

    public Long getEndTime(){
        Long endTimeLong = null;
        try {
            endTimeLong = this.endTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endTimeLong;
    }

    /**
     * Formats the stored start time with dateFormat. If the time was never set, format throws; the
     * error is printed and null is returned.
     */
    public String getStartTimeStr(){
        String startText = null;
        try {
            startText = dateFormat.format(startTime);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return startText;
    }

    /**
     * Same as getStartTimeStr for the end time; returns null when endTime is unset.
     */
    public String getEndTimeStr(){
        String endText = null;
        try {
            endText = dateFormat.format(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endText;
    }

}
