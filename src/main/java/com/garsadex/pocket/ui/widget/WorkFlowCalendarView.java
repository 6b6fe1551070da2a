/*
 * Calendar view with fixed padding that sizes itself to show every week of the current month,
 * regardless of the measure spec it is given.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * 工作日志 日历控件
 * 
 */
public class WorkFlowCalendarView extends CalendarView {

	public WorkFlowCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initPadding() {
		super.initPadding();
		int leftPadding = dpToPx(10);
		int rightPadding = leftPadding;
		setPadding(leftPadding, 0, rightPadding, dpToPx(9));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is headerHeight + rowHeight × weeks + cellSize, for example 100 + 80 × 5 + 60 =
		// 560. Width is the screen width less 17 dp.
		int measureHeight = headerHeight + rowHeight * currentMonth.getActualMaximum(Calendar.WEEK_OF_MONTH) + cellSize;
		int measureWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(17);
		setMeasuredDimension((measureWidth), measureHeight);
	}
	
	
}
