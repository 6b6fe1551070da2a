/*
 * Lays out the day cells of the schedule table: a run of days for week or month views, a month
 * grid with leading blanks, and per-person rows rebuilt to match a plan's dates. Cells are matched
 * by their exact date in millis, so cell dates must share the time of day used when the dates were
 * produced.
 */
package com.garsadex.pocket.planwork.utils;

import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTableLineVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排班表单元格的整理.
 */
public class PwCellUtils {

	/**
	 * A fixed 24-hour day; getCurrentRow uses it as the length of each row's day.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static Calendar at(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/** 从 start 起每天一格 (dataType 0 为一周 7 天, 1 为到月底); 没有数据的日子为未排班. */
	public static List<PwTableCellVo> buildDayCells(List<PwTableCellVo> cells, int dataType, long start) {
		Map<Long, PwTableCellVo> byDate = new HashMap<Long, PwTableCellVo>();
		if (cells != null) {
			for (PwTableCellVo c : cells) {
				// A later cell with the same date replaces an earlier one.
				if (c != null) byDate.put(c.date, c);
			}
		}
		// For dataType 1, days run from start's day to month end inclusive: a start on the 20th of
		// a 30-day month gives 30 - 20 + 1 = 11 cells. Any other dataType gives 7.
		int days = dataType == 1 ? at(start).getActualMaximum(Calendar.DAY_OF_MONTH) - at(start).get(Calendar.DAY_OF_MONTH) + 1 : 7;
		List<PwTableCellVo> list = new ArrayList<PwTableCellVo>();
		Calendar c = at(start);
		for (int i = 0; i < days; i++) {
			long date = c.getTimeInMillis();
			PwTableCellVo cell = byDate.get(date);
			list.add(cell != null ? cell : new PwTableCellVo(date, 0));
			// Stepping by calendar day keeps start's local time of day on each date looked up.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** 月表中一周的第一天 (Calendar.SUNDAY = 1) 之前的空格数. */
	public static int getLeadingEmptyCount(long startTime) {
		// Sunday gives 0, Wednesday (4) gives 3 and Saturday (7) gives 6. Adding 7 before the
		// modulo keeps the result non-negative.
		return (at(startTime).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
	}

	/**
	 * 月表格子: 前面 startTime 所在星期的空位为 null, 随后是 startTime 到月底的每一天.
	 * monthStart 只用于确定月份, firstDay 为从几号起 (startTime 早于该日时以该日开始).
	 */
	public static List<PwTableCellVo> buildMonthCells(long monthStart, int firstDay, long startTime) {
		Calendar c = at(monthStart);
		// A firstDay below 1 is raised to 1. The day is set on monthStart's calendar, so its time
		// of day carries over.
		c.set(Calendar.DAY_OF_MONTH, Math.max(1, firstDay));
		// begin is the later of that day and startTime. The month filled is begin's month, and the
		// blanks follow begin's weekday.
		long begin = Math.max(c.getTimeInMillis(), startTime);
		List<PwTableCellVo> list = new ArrayList<PwTableCellVo>();
		int leading = getLeadingEmptyCount(begin);
		for (int i = 0; i < leading; i++) list.add(null);
		Calendar d = at(begin);
		int month = d.get(Calendar.MONTH);
		while (d.get(Calendar.MONTH) == month) {
			list.add(new PwTableCellVo(d.getTimeInMillis(), 0));
			d.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** 今天在 dates 中的序号, 不在其中为 -1. */
	public static int getCurrentRow(List<Long> dates) {
		if (dates == null) return -1;
		long now = System.currentTimeMillis();
		for (int i = 0; i < dates.size(); i++) {
			Long d = dates.get(i);
			// Each date covers [d, d + DAY), and the first match wins.
			if (d != null && now >= d && now < d + DAY) return i;
		}
		return -1;
	}

	/** 把 from 中各人各天的班次复制到 to 中同一人同一天的格子. */
	public static void copyCells(PwDetailVo from, PwDetailVo to) {
		if (from == null || to == null || from.lines == null || to.lines == null) return;
		// values maps person ID to date to shift ID, as read below. Only cells found there are
		// overwritten; other cells keep their shiftId.
		Map<Long, Map<Long, Long>> values = from.getCellValues();
		for (PwTableLineVo line : to.lines) {
			if (line == null || line.cells == null) continue;
			Map<Long, Long> v = values.get(line.personId);
			if (v == null) continue;
			for (PwTableCellVo cell : line.cells) {
				Long shiftId = cell != null ? v.get(cell.date) : null;
				if (shiftId != null) cell.shiftId = shiftId;
			}
		}
	}

	/** 每人每天都有一格, 按日期排列: 缺的补为未排班, 时间段外的去掉. */
	public static void normalizePlan(PwDetailVo plan) {
		if (plan == null || plan.times == null || plan.lines == null) return;
		for (PwTableLineVo line : plan.lines) {
			if (line == null) continue;
			Map<Long, PwTableCellVo> byDate = new HashMap<Long, PwTableCellVo>();
			if (line.cells != null) {
				for (PwTableCellVo c : line.cells) {
					if (c != null) byDate.put(c.date, c);
				}
			}
			List<PwTableCellVo> cells = new ArrayList<PwTableCellVo>();
			// Output follows the order of plan.times.dates. Cells whose date is not listed are
			// dropped, listed dates with no cell get a new PwTableCellVo(date, 0), and a line with
			// null cells gets a full set of new ones.
			for (Long date : plan.times.dates) {
				PwTableCellVo c = byDate.get(date);
				cells.add(c != null ? c : new PwTableCellVo(date, 0));
			}
			line.cells = cells;
		}
	}
}
