/*
 * Date helpers for scheduling in the device's default time zone: empty cells per date, month
 * starts, and the next-day label for clock times.
 */
package com.garsadex.pocket.planwork.utils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.R;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 排班用到的日期计算.
 */
public class PwDateUtils {

	/** 时间段内每天一个空的单元格 (未排班). */
	public static List<PwTableCellVo> createCells(PwTimesVo times) {
		List<PwTableCellVo> cells = new ArrayList<PwTableCellVo>();
		if (times == null) return cells;
		for (Long date : times.dates) {
			cells.add(new PwTableCellVo(date, 0));
		}
		return cells;
	}

	public static int getDayOfMonth(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** 时间段所在月的 1 号 0 点. */
	public static long getMonthStart(PwTimesVo times) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so the year/month branch yields midnight of day 1 with no
		// leftover time of day.
		c.clear();
		if (times != null && times.year > 0) {
			// times.month is 1-based while Calendar months start at 0, so month 3 is set as index
			// 2.
			c.set(times.year, times.month - 1, 1);
		} else {
			// Without a positive year, the month comes from startTime, or from now when times is
			// null, and is then cut to 00:00 on day 1.
			c.setTimeInMillis(times != null ? times.startTime : System.currentTimeMillis());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c.getTimeInMillis();
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 打卡时间在排班日之后的某天时为 "次日", 否则为空. */
	public static String getDayPrefix(long shiftDate, long clockTime) {
		// Day starts are compared, not raw times: a clock at 01:30 on the day after the shift date
		// gives the next-day label. A shiftDate of 0 or less always gives the empty string.
		if (shiftDate <= 0 || startOfDay(clockTime) <= startOfDay(shiftDate)) return "";
		return MoaApplication.getInstance2().getString(R.string.planwork_next_day);
	}
}
