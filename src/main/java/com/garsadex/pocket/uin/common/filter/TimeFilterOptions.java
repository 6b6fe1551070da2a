/*
 * Builds ChooserItem lists for time filters: an all-time entry, then year, quarter and month
 * entries for recent years, year ranges and a recent-months range, plus plain string lists from
 * array resources. Each time item holds its range as start millis in code and end millis, at the
 * last millisecond, in subCode, with the year in position. All dates use the calendar and time
 * zone from TimeUtils. Every ChooserItem built here passes through withAliases, so any field
 * changed afterwards must also have its alias updated by hand, as buildYearRange does with name.
 */
package com.garsadex.pocket.uin.common.filter;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择布局筛选选项构造
 * 
 */
public class TimeFilterOptions {

	/**
	 * 构造年，季度，月选项列表<br>
	 * <li>年月日格式，例如：1999年，2014年1月，2014年10月。</li>
	 * 
	 * @param context
	 * @return
	 */
	static public ArrayList<ChooserItem> buildYearOptions(Context context) {
		return buildYearOptionsWithCount(context, 2, true);
	}

	/**
	 * 构造年-季度-月选项列表<br>
	 * <li>年月日格式(国家编码)，例如：1999年，2014年1月，2014年10月。</li>
	 * 
	 * @param context
	 *            上下文
	 * @param count
	 *            构造近count年的数据
	 * @param hasQuarterOptions
	 *            是否包括季度的选项
	 * @return the list
	 */
	static public ArrayList<ChooserItem> buildYearOptionsWithCount(Context context, int count,
			boolean hasQuarterOptions) {
		// A count of zero or less falls back to two years.
		if (count <= 0) {
			count = 2;
		}
		String yearPattern = context.getResources().getString(R.string.year);
		String monthPattern = context.getResources().getString(R.string.month);
		String quarterPattern = context.getResources().getString(R.string.quater);
		String allDesc = context.getResources().getString(R.string.year_all);
		ArrayList<ChooserItem> list = new ArrayList<ChooserItem>();

		Date yearsAgo = new Date(ApplicationUtils.getCurrentTime());
		Calendar calendar = TimeUtils.getCalendar();
		calendar.setTime(yearsAgo);
		// 今年的年份
		int year = calendar.get(Calendar.YEAR);
		// 添加默认的"总计"项
		ChooserItem all = buildAllTimeOption(context);
		// The all-time item always comes first and has no code or subCode.
		list.add(all);

		// Newest year first. With count 2 in 2014 the order is all-time, 2014, its four quarters,
		// its twelve months, then the same for 2013, which gives 1 + 2 × 17 = 35 items.
		while (count > 0) {
			// 年
			ChooserItem yearItem = buildYearPeriod(year, yearPattern, allDesc);
			list.add(yearItem);
			// 季度
			if (hasQuarterOptions) {
				List<ChooserItem> quarterOptions = buildQuarterOptions(year, yearPattern,
						quarterPattern);
				list.addAll(quarterOptions);
			}
			// 月份
			List<ChooserItem> monthOptions = buildMonthOptions(year, yearPattern, monthPattern);
			list.addAll(monthOptions);
			--count;
			--year;
		}
		return list;
	}

	/**
	 * 构造一年的选项<br>
	 * <li>年月日格式(国家编码)，例如：1999年。</li>
	 * 
	 * @param context
	 *            上下文
	 * @param year
	 *            年份
	 * @param hasAll
	 *            是否追加"全年"字样
	 * @return 年份日期
	 */
	static public ChooserItem buildYearOption(Context context, int year, boolean hasAll) {
		Calendar calendar = TimeUtils.getCalendar();
		// This set call leaves MILLISECOND untouched, so it is cleared on the next line to make
		// code an exact year start.
		calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();
		String yearPattern = context.getResources().getString(R.string.year);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + yearPattern);
		sdf.setTimeZone(TimeUtils.getTimeZone());
		int yearIndex = calendar.get(Calendar.YEAR);
		ChooserItem item = new ChooserItem();
		String allDesc = "";
		if (hasAll)
			allDesc = " " + context.getResources().getString(R.string.year_all);
		item.text = sdf.format(date) + allDesc;
		item.position = yearIndex;
		// 年度开始时间
		calendar.set(yearIndex, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		item.code = calendar.getTimeInMillis() + "";

		// 年度结束时间
		calendar.set(yearIndex, Calendar.DECEMBER, 31, 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		item.subCode = calendar.getTimeInMillis() + "";
		return withAliases(item);
	}

	/**
	 * 构造从{@code yearCount}年起往前共{@code index}年的年份范围<br>
	 * <li>年月日格式(国家编码)，例如：1999年。</li>
	 * 
	 * @param context
	 *            上下文
	 * @param yearCount
	 *            起始年
	 * @param index
	 *            年数
	 * @param showYearof0
	 *            今年是否直接显示"本年"
	 * 
	 * @return
	 */
	public static List<ChooserItem> buildYearRange(Context context, int yearCount, int index,
			boolean showYearof0) {
		// yearCount is the newest year, and the loop counts down index times. For example, 2014
		// with index 3 gives 2014, 2013 and 2012. An index of zero or less gives an empty list.
		Date yearsAgo = new Date(ApplicationUtils.getCurrentTime());
		Calendar calendar = TimeUtils.getCalendar();
		calendar.setTime(yearsAgo);
		List<ChooserItem> result = new ArrayList<ChooserItem>();
		while (index > 0) {
			ChooserItem item = buildYearOption(context, yearCount, false);
			// The item already went through withAliases, so name has to be reassigned along with
			// the new text.
			if (showYearof0 && yearCount == calendar.get(Calendar.YEAR)) {
				item.text = context.getString(R.string.year_current);
				item.name = item.text;
			}
			result.add(item);
			--yearCount;
			--index;
		}
		return result;
	}

	/**
	 * 构造最近若干个月的选项<br>
	 * 
	 * @param context
	 *            上下文
	 * @param yearCount
	 *            月数减一,例如:为0表示最近1个月,为2表示最近3个月(从本月往前)
	 * @return
	 */
	public static ChooserItem buildRecentMonthOption(Context context, int yearCount) {

		Date yearsAgo = new Date(ApplicationUtils.getCurrentTime());
		Calendar calendar = TimeUtils.getCalendar();
		calendar.setTime(yearsAgo);
		ChooserItem item = new ChooserItem();

		int oYearCount = calendar.get(Calendar.YEAR);
		int oMouthCount = calendar.get(Calendar.MONTH);
		// Read before the calendar fields change, so it is the length of the current month.
		int actualMaximum = calendar.getActualMaximum(Calendar.DATE);

		String close = context.getString(R.string.recently) + (yearCount + 1)
				+ context.getString(R.string.individual)
				+ context.getResources().getString(R.string.month);
		item.text = close;
		// position holds the current year even when the range starts in an earlier year.
		item.position = oYearCount;
		// 结束时间为本月最后一刻
		calendar.set(oYearCount, oMouthCount, actualMaximum, 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		item.subCode = calendar.getTimeInMillis() + "";

		calendar.set(oYearCount, oMouthCount, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Moves back from the first day of this month. If it is now March, yearCount 2 gives 1
		// January 00:00 up to 31 March 23:59:59.999. Calendar.add carries across years, so January
		// with yearCount 2 starts on 1 November of the previous year.
		calendar.add(Calendar.MONTH, -yearCount);
		item.code = calendar.getTimeInMillis() + "";
		return withAliases(item);
	}

	/**
	 * 构造表示"仅查看我负责的"，"仅查看我参与的"的筛选选项
	 * 
	 * @param context
	 * @return
	 */
	static public List<String> getQueryAsMemberOptions(Context context) {
		String[] arrays = context.getResources().getStringArray(R.array.query_as_member);
		List<String> options = new ArrayList<String>();
		// Copied into an ArrayList so callers can insert entries, as createCurrentUserFilter does
		// at index 1.
		options.addAll(Arrays.asList(arrays));
		return options;
	}

	/**
	 * 直接由字符串资源id生成选项字符串列表
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	static public List<String> getStringArrayOptions(Context context, int resId) {
		String[] arrays = context.getResources().getStringArray(resId);
		List<String> options = new ArrayList<String>();
		options.addAll(Arrays.asList(arrays));
		return options;
	}

	/**
	 * 构造"总计"选项
	 * 
	 * @param context
	 * @return
	 */
	static public ChooserItem buildAllTimeOption(Context context) {
		ChooserItem item = new ChooserItem();
		item.text = context.getResources().getString(R.string.all_time);
		return withAliases(item);
	}

	/**
	 * 构造"2014年"类型的选项<br>
	 * 
	 * @param yearIndex
	 *            年份：2014
	 * @param yearPattern
	 *            年份字符串
	 * @param allDesc
	 *            "...全年"
	 * @return
	 */
	static public ChooserItem buildYearPeriod(int yearIndex, String yearPattern, String allDesc) {
		Calendar calendar = TimeUtils.getCalendar();
		calendar.set(yearIndex, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		ChooserItem yearItem = new ChooserItem();
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy" + yearPattern);
		sdfYear.setTimeZone(TimeUtils.getTimeZone());
		// 显示 "2012年 全年"
		yearItem.text = sdfYear.format(calendar.getTime()) + " " + allDesc;
		yearItem.position = yearIndex;
		// 年度开始时间
		yearItem.code = calendar.getTimeInMillis() + "";
		// 年度结束时间
		calendar.set(yearIndex, Calendar.DECEMBER, 31, 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		yearItem.subCode = calendar.getTimeInMillis() + "";
		return withAliases(yearItem);
	}

	/**
	 * 构造某年四个季度的选项列表<br>
	 * 
	 * @param yearIndex
	 *            年份：2014
	 * @param yearPattern
	 *            年份字符串
	 * @param quarterDesc
	 *            季度字符串
	 * @return
	 */
	static public List<ChooserItem> buildQuarterOptions(int yearIndex, String yearPattern,
			String quarterDesc) {
		List<ChooserItem> quarterList = new ArrayList<ChooserItem>(4);
		Calendar calendar = TimeUtils.getCalendar();
		int s = Calendar.JANUARY;
		int e = Calendar.JANUARY;
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy" + yearPattern);
		sdfYear.setTimeZone(TimeUtils.getTimeZone());
		for (int i = 1; i <= 4; i++) {
			ChooserItem m = new ChooserItem();
			// 季度首月：0, 3, 6, 9
			s = i + 2 * i - 3;
			calendar.set(yearIndex, s, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date date = calendar.getTime();
			m.text = sdfYear.format(date) + " "
					+ SalesOppOptions.getNumberText(i) + quarterDesc;
			m.position = yearIndex;
			// Quarters store their number from 1 to 4 in endIndex, while months use startIndex
			// from 0 to 11.
			m.endIndex = i;
			// 季度开始时间
			m.code = calendar.getTimeInMillis() + "";
			// 季度结束时间
			e = s + 2;
			// Moving to day 1 of month e first makes getActualMaximum return that month's length,
			// so Q2 ends on 30 June and Q1 on 31 March.
			calendar.set(yearIndex, e, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(yearIndex, e, calendar.getActualMaximum(Calendar.DATE), 23, 59, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			m.subCode = calendar.getTimeInMillis() + "";
			quarterList.add(m);
		}
		return withAliases(quarterList);
	}

	/**
	 * 构造某年十二个月的选项列表<br>
	 * 
	 * @param yearIndex
	 *            年份：2014
	 * @param yearPattern
	 *            年份字符串
	 * @param yearDesc
	 *            月份字符串
	 * @return
	 */
	static public List<ChooserItem> buildMonthOptions(int yearIndex, String yearPattern,
			String yearDesc) {
		List<ChooserItem> monthList = new ArrayList<ChooserItem>(12);
		Calendar calendar = TimeUtils.getCalendar();
		int s = Calendar.JANUARY;
		int e = Calendar.JANUARY;
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy" + yearPattern);
		sdfYear.setTimeZone(TimeUtils.getTimeZone());
		for (int i = 0; i < 12; i++) {
			ChooserItem m = new ChooserItem();
			s = i;
			calendar.set(yearIndex, s, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date date = calendar.getTime();
			m.text = sdfYear.format(date) + " "
					+ SalesOppOptions.getNumberText(i + 1) + yearDesc;
			m.position = yearIndex;
			m.startIndex = i;
			// 月份开始时间
			m.code = calendar.getTimeInMillis() + "";
			// 月份结束时间
			e = s;
			// The calendar is still on day 1 of month i from the earlier set, so getActualMaximum
			// gives that month's length, for example 29 for February 2012.
			calendar.set(yearIndex, e, calendar.getActualMaximum(Calendar.DATE), 23, 59, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			m.subCode = calendar.getTimeInMillis() + "";
			monthList.add(m);
		}
		return withAliases(monthList);
	}

	/**
	 * Some screens read an option's range and year under other names: startTime/startValue are
	 * code, endTime/endValue are subCode, year is position and name is text.
	 */
	private static ChooserItem withAliases(ChooserItem item) {
		// Copies the range, year and text into their alias fields. Fields assigned later are not
		// copied.
		item.startTime = item.code;
		item.startValue = item.code;
		item.endTime = item.subCode;
		item.endValue = item.subCode;
		item.year = item.position;
		item.name = item.text;
		return item;
	}

	/**
	 * Updates each item in place and returns the same list.
	 */
	private static List<ChooserItem> withAliases(List<ChooserItem> items) {
		for (ChooserItem item : items) {
			withAliases(item);
		}
		return items;
	}
}
