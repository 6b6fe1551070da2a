/*
 * Builds display strings for the scheduling screens: clock times, shift time ranges and
 * descriptions, joined names and period labels. It also checks whether a period is over or unset.
 */
package com.garsadex.pocket.planwork.utils;

import android.content.Context;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.R;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * 排班中时间, 班次与人员的显示文字.
 */
public class PwPlanUtils {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 打卡时间 HH:mm. 小于三天的值是相对当天 0 点的偏差, 一天以上的加 "次日"; 其余为实际时间.
	 */
	public static String formatClockTime(long time) {
		// Values in [0, 3 days) are offsets from midnight: 30 h gives 30 % 24 = 6 h, shown as the
		// next-day label plus 06:00. Offsets of two days or more get the same single label.
		// Negative values and values of 3 days or more are formatted as real times.
		if (time >= 0 && time < 3 * DAY) {
			long minutes = (time % DAY) / 60000L;
			String text = String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
			return time >= DAY ? MoaApplication.getInstance2().getString(R.string.planwork_next_day) + text : text;
		}
		return TimeUtils.formatTime(time, "HH:mm");
	}

	/** 班次各班组的上下班时间, 如 "09:00-12:00 13:00-18:00". */
	public static String formatLinkInfo(Context context, PwShiftLinkVo shift) {
		if (shift == null || shift.shiftGroups == null || shift.shiftGroups.isEmpty()) {
			return context.getString(R.string.planwork_shift_rest);
		}
		StringBuilder sb = new StringBuilder();
		for (PwShiftGroupVo g : shift.shiftGroups) {
			// Null groups are skipped and a missing on or off item shows as --:--; a shift with no
			// groups gives the rest string.
			if (g == null) continue;
			if (sb.length() > 0) sb.append(' ');
			sb.append(itemTime(g.onWorkItem)).append('-').append(itemTime(g.offWorkItem));
		}
		return sb.toString();
	}

	private static String itemTime(PwShiftItemVo item) {
		return item != null ? formatClockTime(item.time) : "--:--";
	}

	/** 班次列表中的说明: 有说明时用说明, 否则为上下班时间. */
	public static String getShiftDescription(Context context, PwShiftLinkVo shift) {
		// An empty desc counts as none.
		if (shift != null && shift.desc != null && !shift.desc.isEmpty()) return shift.desc;
		return formatLinkInfo(context, shift);
	}

	/** 人员姓名以 "、" 连接. */
	public static String joinNames(List<Contact> contacts) {
		StringBuilder sb = new StringBuilder();
		if (contacts == null) return "";
		for (Contact c : contacts) {
			// Null contacts and null names are skipped, so separators never double up.
			if (c == null || c.name == null) continue;
			if (sb.length() > 0) sb.append('、');
			sb.append(c.name);
		}
		return sb.toString();
	}

	/** 时间段: 周排班为 "开始日期 ~ 结束日期", 月排班为 "yyyy年M月". */
	public static String formatTime(Context context, PwTimesVo times, int type) {
		if (times == null) return "";
		// Type 1 uses year and month; any other type shows the start and end dates.
		if (type == 1) return context.getString(R.string.planwork_year_month, times.year, times.month);
		return TimeUtils.formatTime(times.startTime, DATE_PATTERN) + " ~ " + TimeUtils.formatTime(times.endTime, DATE_PATTERN);
	}

	/** 该时间段没有排班的提示. */
	public static String formatPeriodTip(Context context, PwTimesVo times, int type) {
		if (times == null) return null;
		return context.getString(R.string.planwork_period_no_plan, formatTime(context, times, type));
	}

	/** 时间段的最后一天已过去. */
	public static boolean isExpired(PwTimesVo times) {
		// A period is expired only once a whole day has passed after endTime, measured against
		// server time. With endTime at midnight of the last day, that is the following midnight.
		return times != null && times.endTime + DAY <= PlanWorkTime.getServerTime();
	}

	public static boolean isTimesEmpty(PwTimesVo times) {
		// A period is unset when start is 0 or less or end is before start. Start equal to end is
		// a valid one-day period.
		return times == null || times.startTime <= 0 || times.endTime < times.startTime;
	}

	/** 排班已排到的日期. */
	public static String getLastPwTimeText(Context context, PwBaseVo plan) {
		// Empty when the plan is null or hasNoPwTime; otherwise lastEndTime as yyyy-MM-dd.
		if (plan == null || plan.hasNoPwTime()) return "";
		return TimeUtils.formatTime(plan.lastEndTime, DATE_PATTERN);
	}
}
