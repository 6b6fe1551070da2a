/*
 * Reports whether automatic clock-in is turned on by asking PlanWorkAutoSwitch.
 */
package com.garsadex.pocket.planwork.utils.clock;

import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;

/**
 * 自动打卡.
 */
public class AutoClockHelper {

	/** 自动打卡已开启. */
	public static boolean isOpen() {
		return PlanWorkAutoSwitch.isOpened();
	}
}
