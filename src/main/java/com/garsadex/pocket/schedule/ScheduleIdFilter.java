/*
 * Filter that matches a non-null ScheduleVo whose scheduleId equals the id given at construction;
 * null never matches.
 */
package com.garsadex.pocket.schedule;

import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.utils.FilterUtils.Filter2;

public class ScheduleIdFilter implements Filter2<ScheduleVo> {
	/** 过滤条件保存的id */
	private long scheduleId;
	
	public ScheduleIdFilter(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	@Override
	public boolean matches(ScheduleVo shceduleVo) {
		return shceduleVo != null && shceduleVo.scheduleId == scheduleId;
	}
}
