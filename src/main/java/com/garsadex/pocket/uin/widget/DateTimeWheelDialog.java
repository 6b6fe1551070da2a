/*
 * Builds a wheel-picker dialog for one date and time, with a wheel for each allowed field from
 * year down to minute. The constructors store the range, the selection and the formatter, then
 * buildWheels orders the fields. It has one builder per field produce labels and a selected
 * position, creates the wheels, and attaches this dialog as listener last. A field whose next
 * larger unit also has a wheel cycles within that unit; otherwise its wheel lists every step from
 * minDate to maxDate. onChanged applies each wheel movement to selectedDate, and all builders
 * share workCalendar as a moving cursor.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/** 含日期条目的弹框 */
public class DateTimeWheelDialog extends WheelDialog {

	// 相关的日历字段
	private static int[] calendarFields = { Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
	protected Context context4;
	protected Calendar minDate;
	protected Calendar maxDate;
	protected Calendar selectedDate;
	/**
	 * The fields the caller wants shown; containsValue checks it so each builder can tell whether
	 * the next larger unit has its own wheel.
	 */
	private int[] allowedValues;
	private int[] wheelLayout;
	private WheelTextFormatter formatter;
	private Calendar workCalendar;
	/**
	 * Maps each allowed field to its position in allowedValues, in year-to-second order because
	 * computeSelectedIndices scans calendarFields in that order.
	 */
	private LinkedHashMap<Integer, Integer> selectedIndices;
	/**
	 * Maps a field to the option index to select; the builders write it and restoreSelections
	 * reads it. It is not cleared when wheels are rebuilt, so an entry survives until a builder
	 * overwrites it.
	 */
	private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
	/**
	 * Maps a field to the values behind its options, recreated at the start of every buildWheels.
	 */
	private HashMap<Integer, List<Integer>> optionValues;

	public DateTimeWheelDialog(Context context, Calendar minDate, Calendar maxDate, Calendar selected, int[] allowedFields,
			int[] wheelLayout, WheelTextFormatter formatter, Map<Integer, Boolean> mapIsCyclicByWheel) {
		super(context, new Object[][] { new String[0] });
		if (mapIsCyclicByWheel != null) {
			// 复制一个新的map再set
			HashMap<Object, Boolean> mapDest = new HashMap<Object, Boolean>();
			mapDest.putAll(mapIsCyclicByWheel);
			setCyclicMap(mapDest);
		}
		this.context4 = context;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.selectedDate = selected;
		this.allowedValues = allowedFields;
		this.wheelLayout = wheelLayout;
		this.formatter = formatter;
		// Uses the selected date's time zone so the builders read fields in the same zone;
		// selected must not be null here.
		workCalendar = Calendar.getInstance(selected.getTimeZone());
		// Must run after all fields above are set, because the option builders read minDate,
		// maxDate, selectedDate and formatter.
		buildWheels();
	}

	public DateTimeWheelDialog(Context context, Calendar minDate, Calendar maxDate, Calendar selected, int[] allowedFields,
			int[] wheelLayout, WheelTextFormatter formatter, boolean isCyclic) {
		super(context, new Object[][] { new String[0] });
		// One cyclic setting for every wheel, where the other constructor takes a per-wheel map.
		setCyclic(isCyclic);
		this.context4 = context;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.selectedDate = selected;
		this.allowedValues = allowedFields;
		this.wheelLayout = wheelLayout;
		this.formatter = formatter;
		workCalendar = Calendar.getInstance(selected.getTimeZone());
		buildWheels();
	}

	private void buildWheels() {
		optionValues = new HashMap<Integer, List<Integer>>();
		clearWheels();
		computeSelectedIndices();
		// 创建滚轮
		// 先计算好各个滚轮的下标
		Set<Entry<Integer, Integer>> entries = selectedIndices.entrySet();
		Object[] wheelTags = new Object[entries.size()];
		List<String[]> listAllOptions = new ArrayList<String[]>();
		int[] currentItems = new int[entries.size()];
		int idx = 0;
		// 然后迭代字段以选择字段并填写选项
		for (Iterator<Entry<Integer, Integer>> iterator = entries.iterator(); iterator.hasNext();) {
			Entry<Integer, Integer> entry = iterator.next();
			int calendarField = entry.getKey();
			// The initial item passed here is the field's index in allowedValues;
			// restoreSelections later moves each wheel that has a recorded position.
			currentItems[idx] = entry.getValue();
			// The calendar field constant becomes the wheel tag, which restoreSelections and
			// onChanged read to know which field a wheel edits.
			wheelTags[idx] = calendarField;
			String[] options = buildOptions(calendarField);
			listAllOptions.add(options);
			idx++;
		}
		Object[][] arrayOptions = listAllOptions.toArray(new Object[0][]);
		createOrderedWheels(wheelTags, currentItems, wheelLayout, arrayOptions);
		// Runs after createOrderedWheels because the wheels exist only then. It also runs before
		// bindWheels, so this dialog is not yet attached as listener while the positions are set.
		restoreSelections();
		bindWheels();
	}

	private void bindWheels() {
		// Clearing first keeps the dialog from being registered twice when bindWheels runs again
		// after a refresh; it also drops any other changing listener on these wheels.
		if (wheelViews != null) {
			for (WheelView wheelView : wheelViews) {
				wheelView.clearChangingListeners();
				wheelView.addChangingListener(this);
			}
		}
	}

	private void unbindWheels() {
		if (wheelViews != null) {
			for (WheelView wheelView : wheelViews) {
				wheelView.clearChangingListeners();
			}
		}
	}

	@Override
	public void setCurrentItems(int... items) {
		// Listeners are removed while the superclass moves the wheels, so these programmatic moves
		// do not reach onChanged and shift selectedDate.
		unbindWheels();
		super.setCurrentItems(items);
		bindWheels();
	}

	/** 把各滚轮恢复到已设置的选中位置 */
	private void restoreSelections() {
		for (WheelView wheelView : wheelViews) {
			Object tag = wheelView.getTag();
			// Wheels without an Integer tag, and fields with no recorded position, keep the item
			// they were created with.
			if (tag != null && tag instanceof Integer) {
				int calendarField = (Integer) tag;
				Integer selectedPos = selectedPositions.get(calendarField);
				if (selectedPos != null) {
					wheelView.setCurrentItem(selectedPos, false);
				}
			}
		}
	}

	private void computeSelectedIndices() {
		// Example: allowedFields {DATE, YEAR, MONTH} gives YEAR→1, MONTH→2, DATE→0, in that order.
		selectedIndices = new LinkedHashMap<Integer, Integer>();
		for (int i = 0; i < calendarFields.length; i++) {
			int j = indexOf(allowedValues, calendarFields[i]);
			if (j != -1) {
				selectedIndices.put(calendarFields[i], j);
			}
		}
	}

	private int indexOf(int[] array, int toFind) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == toFind)
				return i;
		}
		// -1 means the value is absent.
		return -1;
	}

	private boolean containsValue(int value) {
		boolean result = false;
		for (int i = 0; i < allowedValues.length; i++) {
			if (allowedValues[i] == value) {
				result = true;
				break;
			}
		}
		return result;
	}

	protected int daysInMonth(Calendar date) {
		// 不想修改传入的基准参数，生成新的
		Calendar c = Calendar.getInstance(date.getTimeZone());
		c.setTimeInMillis(date.getTimeInMillis());
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Rolling day 1 back by one wraps to the month's last day without changing the month; for
		// February 2024 it gives 29.
		c.roll(Calendar.DAY_OF_MONTH, -1);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	private String[] buildOptions(int calendarField) {
		switch (calendarField) {
			case Calendar.YEAR:
				return buildYearOptions();
			case Calendar.MONTH:
				return buildMonthOptions();
			case Calendar.DATE:
				return buildDayOptions();
			case Calendar.HOUR_OF_DAY:
				return buildHourOptions();
			case Calendar.MINUTE:
				return buildMinuteOptions();
			case Calendar.SECOND:
				return buildSecondOptions();
		}
		// SECOND and any other field get an empty option list.
		return new String[] {};
	}

	/** year (year)的选项 */
	private String[] buildYearOptions() {
		workCalendar.setTimeInMillis(minDate.getTimeInMillis());
		String[] options = null;
		// Example: minDate in 2020 and maxDate in 2023 give 4 options, 2020 to 2023. A maxDate
		// year before minDate's returns no options and records neither values nor a position.
		int count = maxDate.get(Calendar.YEAR) - workCalendar.get(Calendar.YEAR) + 1;
		if (count <= 0)
			return new String[] {};
		options = new String[count];
		List<Integer> listValue = new ArrayList<Integer>();
		for (int i = 0;; i++) {
			int ti = workCalendar.get(Calendar.YEAR);
			if (formatter != null) {
				// The formatter receives the shared workCalendar set to the year being labelled,
				// and a null label becomes an empty string. The builder moves workCalendar on
				// after the call, so an implementation must read it at once.
				String sInfo = formatter.format2(ti, workCalendar, false, Calendar.YEAR);
				if (sInfo == null) {
					sInfo = "";
				}
				options[i] = sInfo;
			} else {
				options[i] = String.valueOf(ti);
			}

			workCalendar.add(Calendar.YEAR, 1);
			listValue.add(ti);
			// Stops after exactly count labels, so every array slot is filled.
			if (i + 1 >= count)
				break;
		}
		optionValues.put(Calendar.YEAR, listValue);

		int yearIndex = selectedDate.get(Calendar.YEAR);
		// 转化为下标
		selectedPositions.put(Calendar.YEAR, yearIndex - minDate.get(Calendar.YEAR));
		return options;
	}

	/** month (month)的选项 */
	private String[] buildMonthOptions() {
		List<String> options = new ArrayList<String>();
		List<Integer> listValue = new ArrayList<Integer>();
		// With a year wheel the month wheel cycles, and the formatter gets bUnitRolled true with
		// workCalendar fixed at the selected date rather than at each month.
		if (containsValue(Calendar.YEAR)) {
			// 内容=0-11, value=0-11
			// 一直显示1-12，value=>0-11
			workCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
			int m = selectedDate.get(Calendar.MONTH);
			for (int i = 0; i < 12; i++) {
				if (formatter != null) {
					String sInfo = formatter.format2(i, workCalendar, true, Calendar.MONTH);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = String.valueOf(i + 1);
					options.add(sInfo);
				}

				// 选中项
				if (m == i) {
					// The position equals the month value, so March (2) selects option 2.
					selectedPositions.put(Calendar.MONTH, m);
				}
				listValue.add(i);
			}
		} else {
			// 内容=2014-11,value0-n
			workCalendar.setTimeInMillis(minDate.getTimeInMillis());
			int oi = selectedDate.get(Calendar.YEAR);
			int m = selectedDate.get(Calendar.MONTH);
			int index = 0;
			// Steps month by month from minDate while not past maxDate, keeping minDate's day and
			// time. For example, min 2014-11-15 and max 2015-02-10 give 2014-11, 2014-12 and
			// 2015-01, because 2015-02-15 is past maxDate.
			for (int i = 0; workCalendar.getTimeInMillis() <= maxDate.getTimeInMillis(); i++) {
				if (formatter != null) {
					String sInfo = formatter.format2(workCalendar.get(Calendar.MONTH), workCalendar, false, Calendar.MONTH);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = workCalendar.get(Calendar.YEAR) + "-" + (workCalendar.get(Calendar.MONTH) + 1);
					options.add(sInfo);
				}
				// 选中
				if (workCalendar.get(Calendar.YEAR) == oi && workCalendar.get(Calendar.MONTH) == m) {
					// If no step matches the selected year and month, any earlier MONTH entry in
					// selectedPositions stays.
					index = i;
					selectedPositions.put(Calendar.MONTH, index);
				}
				listValue.add(i);
				workCalendar.add(Calendar.MONTH, 1);
			}
		}
		optionValues.put(Calendar.MONTH, listValue);
		return options.toArray(new String[options.size()]);
	}

	/** day (day)的选项 */
	private String[] buildDayOptions() {
		List<String> options = new ArrayList<String>();
		List<Integer> listValue = new ArrayList<Integer>();
		// With a month wheel the day wheel lists 1 up to the length of the selected month, so a
		// selected date of 2023-02-14 gives 28 options and position 13.
		if (containsValue(Calendar.MONTH)) {
			workCalendar.setTimeInMillis(selectedDate.getTimeInMillis());

			int oy = selectedDate.get(Calendar.YEAR);
			int m = selectedDate.get(Calendar.MONTH);
			int d = selectedDate.get(Calendar.DATE);
			String selectedString = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(selectedDate.getTime());
			// Measured on workCalendar, which was just set to selectedDate; refreshDayWheel relies
			// on this so the count follows year and month changes.
			int daysInMonth = daysInMonth(workCalendar);
			for (int i = 1; i <= daysInMonth; i++) {
				if (formatter != null) {
					String sInfo = formatter.format2(i, workCalendar, true, Calendar.DATE);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = String.valueOf(i);
					options.add(sInfo);
				}
				// 选中
				if (d == i) {
					selectedPositions.put(Calendar.DATE, d - 1);
				}
				listValue.add(i);
			}
		} else {
			workCalendar.setTimeInMillis(minDate.getTimeInMillis());

			int oy = selectedDate.get(Calendar.YEAR);
			int m = selectedDate.get(Calendar.MONTH);
			int od = selectedDate.get(Calendar.DATE);
			int index = 0;
			// Unlike the month walk, this loop stops strictly before maxDate: min 2024-03-01 00:00
			// and max 2024-03-04 00:00 give days 1, 2 and 3.
			while (workCalendar.getTimeInMillis() < maxDate.getTimeInMillis()) {
				int y = workCalendar.get(Calendar.YEAR);
				int ti = workCalendar.get(Calendar.MONTH);
				int d = workCalendar.get(Calendar.DATE);
				if (formatter != null) {
					String sInfo = formatter.format2(d, workCalendar, false, Calendar.DATE);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					// This fallback label prints the 1-based month, so January appears as
					// 1.
					String sInfo = y + "-" + (ti + 1) + "-" + d;
					options.add(sInfo);
				}
				// 选中
				if (oy == y && m == ti && od == d) {
					selectedPositions.put(Calendar.DATE, index);
				}
				// Values here are running step indices, not day numbers.
				listValue.add(index);
				index++;
				workCalendar.add(Calendar.DATE, 1);
			}
		}
		optionValues.put(Calendar.DATE, listValue);
		return options.toArray(new String[options.size()]);
	}

	/** hour (hour)的选项 */
	private String[] buildHourOptions() {
		List<String> options = new ArrayList<String>();
		List<Integer> listValue = new ArrayList<Integer>();
		// With a day wheel the hour wheel cycles over 0–23, and the position is the selected hour.
		if (containsValue(Calendar.DATE)) {
			workCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
			int h = selectedDate.get(Calendar.HOUR_OF_DAY);
			for (int i = 0; i <= 23; i++) {
				if (formatter != null) {
					String sInfo = formatter.format2(i, workCalendar, true, Calendar.HOUR_OF_DAY);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = String.valueOf(i);
					options.add(sInfo);
				}
				// 选中
				if (h == i) {
					selectedPositions.put(Calendar.HOUR_OF_DAY, i);
				}
				listValue.add(i);
			}
		} else {
			workCalendar.setTimeInMillis(minDate.getTimeInMillis());

			int oy = selectedDate.get(Calendar.YEAR);
			int m = selectedDate.get(Calendar.MONTH);
			int od = selectedDate.get(Calendar.DATE);
			int oh = selectedDate.get(Calendar.HOUR_OF_DAY);
			int index = 0;
			// Steps hour by hour from minDate up to but not including maxDate, matching the
			// selection on year, month, day and hour.
			while (workCalendar.getTimeInMillis() < maxDate.getTimeInMillis()) {
				int y = workCalendar.get(Calendar.YEAR);
				int ti = workCalendar.get(Calendar.MONTH);
				int d = workCalendar.get(Calendar.DATE);
				int h = workCalendar.get(Calendar.HOUR_OF_DAY);
				if (formatter != null) {
					String sInfo = formatter.format2(h, workCalendar, false, Calendar.HOUR_OF_DAY);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = y + "-" + (ti + 1) + "-" + d + " " + h;
					options.add(sInfo);
				}
				// 选中
				if (oy == y && m == ti && od == d && oh == h) {
					selectedPositions.put(Calendar.HOUR_OF_DAY, index);
				}
				listValue.add(index);
				index++;
				workCalendar.add(Calendar.HOUR_OF_DAY, 1);
			}
		}
		optionValues.put(Calendar.HOUR_OF_DAY, listValue);
		return options.toArray(new String[options.size()]);
	}

	/** minute (minute)的选项 */
	private String[] buildMinuteOptions() {
		List<String> options = new ArrayList<String>();
		List<Integer> listValue = new ArrayList<Integer>();
		// With an hour wheel the minute wheel cycles over 0–59, and the position is the selected
		// minute.
		if (containsValue(Calendar.HOUR_OF_DAY)) {
			workCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
			int m = selectedDate.get(Calendar.MINUTE);
			for (int i = 0; i <= 59; i++) {
				if (formatter != null) {
					String sInfo = formatter.format2(i, workCalendar, true, Calendar.MINUTE);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = String.valueOf(i);
					options.add(sInfo);
				}
				// 选中
				if (m == i) {
					selectedPositions.put(Calendar.MINUTE, i);
				}
				listValue.add(i);
			}
		} else {
			workCalendar.setTimeInMillis(minDate.getTimeInMillis());

			int oy = selectedDate.get(Calendar.YEAR);
			int m = selectedDate.get(Calendar.MONTH);
			int od = selectedDate.get(Calendar.DATE);
			int oh = selectedDate.get(Calendar.HOUR_OF_DAY);
			int om = selectedDate.get(Calendar.MINUTE);
			int index = 0;
			// One option per minute of the range, so a one-day range yields 1440 options.
			while (workCalendar.getTimeInMillis() < maxDate.getTimeInMillis()) {
				int y = workCalendar.get(Calendar.YEAR);
				int ti = workCalendar.get(Calendar.MONTH);
				int d = workCalendar.get(Calendar.DATE);
				int h = workCalendar.get(Calendar.HOUR_OF_DAY);
				int mn = workCalendar.get(Calendar.MINUTE);
				if (formatter != null) {
					String sInfo = formatter.format2(mn, workCalendar, false, Calendar.MINUTE);
					if (sInfo == null) {
						sInfo = "";
					}
					options.add(sInfo);
				} else {
					String sInfo = y + "-" + (ti + 1) + "-" + d + " " + h + ":" + mn;
					options.add(sInfo);
				}
				// 选中
				if (oy == y && m == ti && od == d && oh == h && om == mn) {
					selectedPositions.put(Calendar.MINUTE, index);
				}
				listValue.add(index);
				index++;
				workCalendar.add(Calendar.MINUTE, 1);
			}
		}
		optionValues.put(Calendar.MINUTE, listValue);
		return options.toArray(new String[options.size()]);
	}

	/** second (second)的选项 */
	private String[] buildSecondOptions() {
		return new String[] {};
	}

	/** 转换器，把一些值转换为显示值 */
	public interface WheelTextFormatter {
		/** 对月份而言index 0代表1月 <br>
		 * 参数bUnitRolled表示是否是单位滚动：Calendar.YEAR Calendar.MONTH Calendar.DATE Calendar.HOUR_OF_DAY*/
		String format2(int index, Calendar calendar4Index, boolean bUnitRolled, int calendarField);
	}

	private void refreshDayWheel() {
		// Rebuilt from the current selectedDate, so the day count follows a year or month change;
		// moving from January to February cuts 31 options to 28 or 29.
		String[] dayOptions = buildDayOptions();
		// Unbinding while the items are swapped keeps the change from reaching onChanged.
		unbindWheels();
		setWheelItems(Calendar.DATE, dayOptions);
		bindWheels();
	}

	@Override
	public void onChanged(WheelView wheelView, int oldValue, int newValue) {
		super.onChanged(wheelView, oldValue, newValue);
		Object tag = wheelView.getTag();
		if (tag != null && tag instanceof Integer) {
			int calendarField = (Integer) tag;
			// Each movement is applied as newValue - oldValue. roll changes only that field, which
			// matches a cycling wheel: minute 59 rolled +1 becomes 0 in the same hour. add carries
			// into larger fields, which matches a range wheel of absolute steps: moving a range
			// day wheel from 3 to 5 adds two days.
			switch (calendarField) {
				case Calendar.YEAR: {
					// Calendar.add pins an invalid day, so 2024-02-29 plus one year becomes
					// 2025-02-28. The day wheel is rebuilt because the month length can change.
					selectedDate.add(Calendar.YEAR, newValue - oldValue);
					refreshDayWheel();
					break;
				}
				case Calendar.MONTH:
					if (containsValue(Calendar.YEAR))
						selectedDate.roll(Calendar.MONTH, newValue - oldValue);
					else {
						selectedDate.add(Calendar.MONTH, newValue - oldValue);
					}
					refreshDayWheel();
					break;
				case Calendar.DATE: {
					if (containsValue(Calendar.MONTH))
						selectedDate.roll(Calendar.DATE, newValue - oldValue);
					else
						selectedDate.add(Calendar.DATE, newValue - oldValue);
					break;
				}
				case Calendar.HOUR_OF_DAY:
					if (containsValue(Calendar.DATE))
						selectedDate.roll(Calendar.HOUR_OF_DAY, newValue - oldValue);
					else
						selectedDate.add(Calendar.HOUR_OF_DAY, newValue - oldValue);
					break;
				case Calendar.MINUTE:
					if (containsValue(Calendar.HOUR_OF_DAY))
						selectedDate.roll(Calendar.MINUTE, newValue - oldValue);
					else
						selectedDate.add(Calendar.MINUTE, newValue - oldValue);
					break;
				case Calendar.SECOND:
					break;
			}
		}
	}

	/** 获取选择好的时间 */
	public Calendar getSelectedDate() {
		// This is the same Calendar passed to the constructor, which onChanged has changed in
		// place.
		return selectedDate;
	}

	/** 默认符号代表 */
	static public class DefaultWheelFormatter implements WheelTextFormatter {

		/**
		 * Used only to load the unit strings, each fetched on first use of its field and then
		 * cached.
		 */
		private Context context;
		private String yearUnit;
		private String monthUnit;
		private String dayUnit;

		public DefaultWheelFormatter(Context context) {
			this.context = context;
		}

		@Override
		public String format2(int index, Calendar calendar4Index, boolean bUnitRolled, int calendarField) {
			switch (calendarField) {
			case Calendar.YEAR: {
				// 只要有年就返回，不需要原始日期
				if (yearUnit == null) {
					yearUnit = context.getString(R.string.unit_year);
				}
				return index + yearUnit;
			}
			case Calendar.MONTH: {
				if (monthUnit == null) {
					monthUnit = context.getString(R.string.unit_month);
				}
				// Month indices are 0-based, so index 2 is labelled 3 followed by the month unit.
				return (index + 1) + monthUnit;
			}
			case Calendar.DATE: {
				if (dayUnit == null) {
					dayUnit = context.getString(R.string.unit_ri);
				}
				return index + dayUnit;
			}
			}

			// Hour, minute and any other field get the bare number.
			return String.valueOf(index);
		}

	}

}
