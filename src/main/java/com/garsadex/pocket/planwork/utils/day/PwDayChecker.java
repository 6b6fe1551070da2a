/*
 * Decides whether the schedule home page shows its bottom entry. It does so only when the day
 * data, its day plan and a nonzero pwId are all present.
 */
package com.garsadex.pocket.planwork.utils.day;

import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;

/**
 * 排班首页的当天检查.
 */
public class PwDayChecker {

	/** 当天属于某个排班时显示底部的排班入口. */
	public static boolean shouldShowBottom(PwUseDayDataVo dayData) {
		return dayData != null && dayData.dayPlan != null && dayData.dayPlan.pwId != 0;
	}
}
