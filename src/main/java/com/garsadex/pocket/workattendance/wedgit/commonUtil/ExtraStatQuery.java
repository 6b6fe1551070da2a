package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import com.garsadex.pocket.protobuf.PB_WaExtraStatNotSignKey;
import com.garsadex.pocket.protobuf.PB_WaExtraStatSignKey;

/**
 * 加班统计明细的分页条件: 已签的按 signKey (签到时间游标), 未签的按 notSignKey (人员游标).
 */
public class ExtraStatQuery {
    public PB_WaExtraStatSignKey signKey;
    public PB_WaExtraStatNotSignKey notSignKey;
}
