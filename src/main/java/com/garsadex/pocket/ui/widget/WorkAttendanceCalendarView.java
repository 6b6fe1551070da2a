/*
 * Calendar view that marks three sets of days: non-working (except) days, selected days and days
 * with attendance records. The full lists can span several months. updateMonthData, run on each
 * month change, filters them into current-month lists, with except days reduced to day-of-month
 * numbers. drawDay reads only those filtered lists. It draws a grey circle behind days whose
 * weekday is in selectionWeeks and that are not excepted, a small dot under days with attendance,
 * and a grey circle behind selected days. initLists, run from onReset, creates the full lists but
 * not the filtered ones, which exist only after an update.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上下班打卡 日历控件
 * 
 */
public class WorkAttendanceCalendarView extends CalendarView {

	/**
	 * 非工作日集合
	 */
	private List<Calendar> exceptDays;
	private List<Integer> exceptDayNumbers;

	private List<Calendar> selectDays;
	private List<Calendar> selectDaysOfMonth;

	/**
	 * 考勤明细中出现打卡记录的日期
	 */
	private List<Calendar> attendanceDays;
	private List<Calendar> attendanceDaysOfMonth;
	
	private List<Integer> selectionWeeks;

	public WorkAttendanceCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onReset() {
		super.onReset();
		initLists();
	}

	/**
	 * Replaces the full lists with empty ones. selectionWeeks is emptied too, so no weekday
	 * circles are drawn until setSelectionWeeks is called.
	 */
	public void initLists() {
		selectDays = new ArrayList<Calendar>();
		attendanceDays = new ArrayList<Calendar>();
		exceptDays = new ArrayList<Calendar>();
		selectionWeeks = new ArrayList<Integer>();
	}

	/**
	 * Keeps the day-of-month of each except day in the same month and year as currentMonth. For
	 * example, except days on the 3rd and 10th of this month plus one in another month give [3,
	 * 10].
	 */
	public void updateExceptDayNumbers() {
		exceptDayNumbers = new ArrayList<Integer>();
		if(exceptDays != null) {
			for(int i = 0; i < exceptDays.size(); i++) {
				Calendar cal = exceptDays.get(i);
				if(cal.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR)) {
					exceptDayNumbers.add(cal.get(Calendar.DAY_OF_MONTH));
				}
			}
		}
	}

	public void updateAttendanceDaysOfMonth() {
		attendanceDaysOfMonth = new ArrayList<Calendar>();

		for(Calendar cal : attendanceDays) {
			if((cal.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)) && cal.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR)) {
				attendanceDaysOfMonth.add(cal);
			}
		}
		
	}
	
	public void updateSelectDaysOfMonth() {
		selectDaysOfMonth = new ArrayList<Calendar>();
		for(Calendar cal : selectDays) {
			if((cal.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)) && cal.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR)) {
				selectDaysOfMonth.add(cal);
			}
		}
	}
	
	public void updateMonthData() {
		updateExceptDayNumbers();
		updateSelectDaysOfMonth();
		updateAttendanceDaysOfMonth();
	}
	
	@Override
	public void onMonthChanged() {
		super.onMonthChanged();
		updateMonthData();
	}
	
	public void setSelectionWeeks(List<Integer> weeks) {
		selectionWeeks = weeks;
		invalidate();
	}

	public List<Calendar> getExceptDays() {
		return exceptDays;
	}
	
	
	public void setExceptDays(List<Integer> days) {
		if(days == null) {
			return;
		}
		// Day numbers above the month's length, such as 31 in a 30-day month, get no Calendar.
		// Each kept Calendar takes its other fields, such as time of day, from the current time.
		int maxDay = currentMonth.getActualMaximum(Calendar.DATE);
		for(int i = 0; i < days.size(); i++) {
			int day = days.get(i);
			if(day <= maxDay) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, day);
				exceptDays.add(cal);
			}
		}
		
		// The full number list is appended unfiltered. exceptDayNumbers must already have been
		// created by updateExceptDayNumbers.
		exceptDayNumbers.addAll(days);
		
		invalidate();
	}

	public List<Calendar> getSelectDays() {
		return selectDays;
	}

	public void addExceptDay(Calendar day) {
		exceptDays.add(day);
		// Reuses onMonthChanged to rebuild every filtered list, which also runs the base class's
		// month-change handling.
		onMonthChanged();
		invalidate();
	}

	@Override
	public void drawDay(Canvas canvas, int day, Rect rect, int dayWidth, int rowIndex, int dayOfWeek) {
		// The colour saved here is restored after the weekday circle, and again after the
		// selected-day circle, so paint is left as it was found.
		int paintColor = paint.getColor();
		paint.setColor(Color.parseColor("#d6d6d6"));
		// 选中的星期且该天不在排除日期中时，绘制背景圆
		if (selectionWeeks != null && selectionWeeks.contains(dayOfWeek) && !exceptDayNumbers.contains(day)) {
			canvas.drawCircle((rect.left + dayWidth / 2), rect.top + cellSize / 2 - textOffset, circleRadius, paint);
			if (!"#ffffff".equals(circleColor)) {
				circleColor = "#ffffff";
			}
		}
		
		paint.setColor(paintColor);
		
		// 如果这一天有考勤统计信息，则在改天所在下方添加一个点代表该是有考勤统计信息的
		int miniCircleMargin = (rowHeight - 2 * circleRadius) / 2;
		miniCircleMargin += textOffset;
		for(Calendar cal : attendanceDaysOfMonth) {
			if(cal.get(Calendar.DAY_OF_MONTH) == day) {
				canvas.drawCircle((int) (gridBounds.left + dayWidth * (dayOfWeek + 0.5)), rect.bottom - miniCircleMargin / 2, dpToPx(6) / 2, attendancePaint);
			}
		}
		// 保存画笔当前颜色，绘制选中日期背景后进行恢复
		int fillColor = paint.getColor();
		paint.setColor(Color.parseColor("#d6d6d6"));
		for(Calendar cal : selectDaysOfMonth) {
			if(cal.get(Calendar.DAY_OF_MONTH) == day) {
				canvas.drawCircle((rect.left + dayWidth / 2), rect.top + cellSize / 2 - textOffset, circleRadius, paint);
				if (!"#ffffff".equals(circleColor)) {
					circleColor = "#ffffff";
				}
				// Stops at the first match, so a day listed twice is drawn once.
				break;
			}
		}
		paint.setColor(fillColor);		
		
	}

	@Override
	public void drawGridLines(Canvas canvas) {
		// 每周一行，只绘制水平分隔线
		for (int i = 0; i < currentMonth.getActualMaximum(Calendar.WEEK_OF_MONTH); i++) {
			// Line i is drawn at gridBounds.bottom + rowHeight * (i + 1). A month spanning five
			// weeks gives five lines, the first one row below gridBounds.bottom.
			canvas.drawLine(0, gridBounds.bottom + rowHeight * (i + 1), getWidth(), gridBounds.bottom + rowHeight * (i + 1), gridPaint);
		}
	}

	public void clearExceptDays() {
		if (exceptDays != null) {
			exceptDays.clear();
		}
		if(exceptDayNumbers != null) {
			exceptDayNumbers.clear();
		}
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	public void addSelectDays(List<Calendar> days) {
		selectDays.addAll(days);
		updateSelectDaysOfMonth();
		invalidate();
	}
	
	/**
	 * Only the full list is cleared. selectDaysOfMonth and the drawing keep the old days until
	 * updateSelectDaysOfMonth runs and the view redraws.
	 */
	public void clearSelectDays() {
		if (selectDays != null) {
			selectDays.clear();
		}
	}
	
	public void addAttendanceDays(List<Calendar> days) {
		attendanceDays.addAll(days);
		updateAttendanceDaysOfMonth();
		invalidate();
	}
	
	public void clearAttendanceDays() {
		// attendanceDays must exist, so initLists has to have run first.
		attendanceDays.clear();
		if(attendanceDaysOfMonth != null) {
			attendanceDaysOfMonth.clear();
		}
		invalidate();
	}
}
