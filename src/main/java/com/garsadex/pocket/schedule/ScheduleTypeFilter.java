/*
 * Filter that keeps only non-null schedule objects whose readState equals the value given to the
 * constructor.
 */
package com.garsadex.pocket.schedule;

import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.utils.FilterUtils.Filter2;

/**
 * 过滤ScheduleVo中符合指定readState的VO
 */

public class ScheduleTypeFilter implements Filter2<ScheduleVo> {
    private int type;

    public ScheduleTypeFilter(int type) {
        this.type = type;
    }

    @Override
    public boolean matches(ScheduleVo scheduleVo) {
        return scheduleVo != null && scheduleVo.readState == type;
    }
}
