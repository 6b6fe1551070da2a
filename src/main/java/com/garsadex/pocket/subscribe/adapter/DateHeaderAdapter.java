/*
 * Lists AnalysisRecord dates and, under a date, shows a monthly report entry when it falls on the
 * last day of its month and a weekly report entry when it falls on a Sunday. getView hides both
 * sections, writes the formatted date, then bindDateHeader turns sections back on. It also
 * attaches click listeners that open CusAnalysisInfoActivity with a range built by CdaIntentData
 * from the record's time. Disabled records keep their entries but show the date in grey.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.pocket.subscribe.holder.SectionHeaderHolder;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisInfoActivity;
import com.garsadex.pocket.subscribe.vo.AnalysisRecord;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.List;

/**
 * 按日期显示周报、月报入口的adapter
 */
public class DateHeaderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AnalysisRecord> lines;

    public DateHeaderAdapter(Context context, List<AnalysisRecord> items2) {
        inflater = LayoutInflater.from(context);
        lines = items2;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns null, and getItemId returns 0, for every position, so callers read records
        // through the list they passed in rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionHeaderHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_copyto, parent, false);
            holder = new SectionHeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SectionHeaderHolder) convertView.getTag();
        }

        AnalysisRecord line = lines.get(position);
        // Both sections are hidden first because a recycled view may still show them from its
        // previous row. bindDateHeader then decides what to show again.
        holder.weeklySection.setVisibility(View.GONE);
        holder.weeklySection.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.monthlySection.setVisibility(View.GONE);
        holder.monthlySection.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.copyPersonNumText.setVisibility(View.VISIBLE);
        holder.copyPersonNumText.setText("");
        holder.copyTimeText.setText(TimeUtils.formatDate(lines.get(position).time, true));
        bindDateHeader(holder, position);

        if (line.disabled == false) {
            holder.copyTimeText.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.copyTimeText.setTextColor(Color.parseColor("#cccccc"));
        }


        return convertView;
    }

    public void bindDateHeader(final SectionHeaderHolder holder, int position) {

        final long time = lines.get(position).time;


        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(time);
        // The month-end test uses getActualMaximum, so it follows the month's real length. For
        // example, 30 April and 29 February in a leap year both count, but 30 March does not.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        //月报
        boolean isMonthly = (c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (isMonthly) {
            holder.monthlySection.setVisibility(View.VISIBLE);
            String monthText = "";
            // Dates in the current year use the month_format pattern and older ones use
            // year_month. Each is followed by the histogram string and formatted with TimeUtils'
            // locale.
            if (TimeUtils.isThisYear(time)) {
                monthText = TimeUtils.formatTime(time, holder.monthlyHeaderText.getResources()
                        .getString(R.string.month_format), TimeUtils.getLocale());
                monthText += holder.monthlyHeaderText.getResources().getString(R.string.histogram);
            } else {
                monthText = TimeUtils.formatTime(time, holder.monthlyHeaderText.getResources()
                        .getString(R.string.year_month), TimeUtils.getLocale());
                monthText = monthText + holder.monthlyHeaderText.getResources().getString(R.string.histogram);
            }
            holder.monthlyHeaderText.setText(monthText);
            holder.monthlyHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = holder.topLine.getContext();
                    Intent intent = new Intent(ctx, CusAnalysisInfoActivity.class);
                    // The monthly entry passes range arguments 0, 3 and the weekly one passes 0,
                    // 2, both with the record's own time. That time is captured as final when this
                    // row is bound.
                    intent.putExtra("time", CdaIntentData.createForRange(0, 3, time));
                    ctx.startActivity(intent);
                }
            });

            holder.sectionLine.setVisibility(View.VISIBLE);
        } else {
            holder.monthlySection.setVisibility(View.GONE);
            holder.sectionLine.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from opening the report of an earlier
            // month-end record.
            holder.monthlyHeaderText.setOnClickListener(null);
        }

        //周报
        boolean isWeekly = (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        if (isWeekly) {
            holder.weeklySection.setVisibility(View.VISIBLE);
            // The weekly label starts at the Monday of the week. With Monday as first day, setting
            // DAY_OF_WEEK to MONDAY on a Sunday moves back six days, for example from Sunday the
            // 14th to Monday the 8th.
            Calendar c2 = Calendar.getInstance();
            c2.setFirstDayOfWeek(Calendar.MONDAY);
            c2.setTimeInMillis(time);
            c2.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String weekText = TimeUtils.formatDayDate(c2.getTimeInMillis());
            weekText = weekText + holder.monthlyHeaderText.getResources().getString(R.string.histogram);
            holder.weeklyHeaderText.setText(weekText);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.weeklyHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = holder.topLine.getContext();
                    Intent intent = new Intent(ctx, CusAnalysisInfoActivity.class);
                    intent.putExtra("time", CdaIntentData.createForRange(0, 2, time));
                    ctx.startActivity(intent);
                }
            });

        } else {
            // Hiding topLine and clearing the listener keeps recycled non-Sunday rows from showing
            // or opening a weekly report.
            holder.topLine.setVisibility(View.GONE);
            holder.weeklySection.setVisibility(View.GONE);
            holder.weeklyHeaderText.setOnClickListener(null);
        }

    }
}
