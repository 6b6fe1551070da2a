/*
 * Fills a PB_PwClock for a manual clock from the day's schedule data, the shift item being clocked
 * and an optional position.
 */
package com.garsadex.pocket.planwork.utils;

import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.pocket.protobuf.PB_PwClock;

/**
 * 当天某次打卡的请求数据.
 */
public class PwClockBuilder {

	/** 以服务端当前时间打卡; position 为实际所在地点, 可为 null. */
	public static PB_PwClock build(PwUseDayDataVo dayData, PwShiftItemVo shiftItem, PwPosition position) {
		PB_PwClock clock = new PB_PwClock();
		if (dayData != null) {
			clock.date = dayData.date;
			clock.sf_id = dayData.shiftId;
			if (dayData.dayPlan != null) {
				clock.b_id = dayData.dayPlan.pwId;
				clock.r_b_id = dayData.dayPlan.pwRecordId;
			}
		}
		if (shiftItem != null) {
			clock.index = shiftItem.index;
			clock.clock_type = shiftItem.type;
			// A non-zero shiftId on the item overrides the day's shift ID; zero keeps the value
			// from dayData.
			if (shiftItem.shiftId != 0) clock.sf_id = shiftItem.shiftId;
		}
		if (position != null) clock.location = PwPosition.toPbLocation(position);
		// No argument sets clock_time or auto_clock; both are fixed here.
		clock.clock_time = PlanWorkTime.getServerTime();
		clock.auto_clock = false;
		return clock;
	}
}
