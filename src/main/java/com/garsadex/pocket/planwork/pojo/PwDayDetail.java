package com.garsadex.pocket.planwork.pojo;

import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;

import java.util.List;

/**
 * 某天的排班详情(班次、打卡信息)
 */
public class PwDayDetail {
    /** 班次 */
    public List<PwShiftItemVo> shiftItems;
    /** 打卡 */
    public PwClockInfoVo clockInfo;
}
