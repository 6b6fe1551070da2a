/*
 * Static read-only view of PlanWorkAutoSwitch's stored day for the auto clock-in feature: the flag
 * checks combine the synced flag, stored-day validity and the switch, and the data methods rebuild
 * from the cached day only, without network calls.
 */
package com.garsadex.pocket.planwork.data;

import com.garsadex.pocket.planwork.pojo.PwAutoSignData;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;

/**
 * 自动打卡用到的当天排班 (本地存下的同步数据).
 */
public class PlanWorkData {

	/** 本地有今天同步下来的排班. */
	public static boolean isPlanWorkEnabled() {
		return PlanWorkAutoSwitch.isSynced() && PlanWorkAutoSwitch.isLocalDataValid();
	}

	/** 自动打卡开关已打开. */
	public static boolean isAutoClockInOn() {
		return PlanWorkAutoSwitch.isOpened();
	}

	/** 今天可以自动打卡: 有排班且开关已打开. */
	public static boolean isEnabled() {
		return isPlanWorkEnabled() && isAutoClockInOn();
	}

	/** 今天自动打卡所需的数据, 今天没有排班时为 null. */
	public static PwAutoSignData getAutoSignData() {
		PwUseDayDataVo day = PlanWorkAutoSwitch.getCachedDayData();
		// Data exists only when the cached day is today's and has a dayPlan.
		if (day == null || day.dayPlan == null) return null;
		PwAutoSignData data = new PwAutoSignData();
		data.pwDayInfo = day.dayPlan;
		data.shiftDate = day.date;
		data.shiftId = day.shiftId;
		data.shiftVersion = day.version;
		if (day.shiftGroups != null) {
			// firstShift is the onWorkItem of the first group in stored order that has one; it
			// stays unset if none does.
			for (PwShiftGroupVo g : day.shiftGroups) {
				if (g != null && g.onWorkItem != null) {
					data.firstShift = g.onWorkItem;
					break;
				}
			}
		}
		return data;
	}

	/** 今天下一次还没打卡的上班时间, 没有时为 -1. */
	public static long getNextSignInTime() {
		PwUseDayDataVo day = PlanWorkAutoSwitch.getCachedDayData();
		if (day == null || day.shiftGroups == null) return -1;
		long now = PlanWorkTime.getServerTime();
		for (PwShiftGroupVo g : day.shiftGroups) {
			// Groups are checked in stored order and the first unclocked on-work time later than
			// the server's now wins; a time equal to now is skipped.
			if (g != null && g.onWorkItem != null && g.onWorkItem.clockInfo == null && g.onWorkItem.time > now) {
				return g.onWorkItem.time;
			}
		}
		return -1;
	}
}
