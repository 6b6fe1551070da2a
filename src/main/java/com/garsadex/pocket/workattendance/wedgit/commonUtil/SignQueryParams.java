/*
 * Stores each of the two constructor arguments under two field names, so code reading either name
 * gets the same values.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaType;

/**
 * 统计明细列表的查询条件: 上班或下班 (type) 与打卡统计键 (statKey). waType/signKey 是同一对值的另一种叫法.
 */
public class SignQueryParams {
    public PB_WaType type;
    public PB_WaStatSignKey statKey;
    /**
     * Copied from the same arguments as type and statKey; writing one name later does not update
     * the other.
     */
    public PB_WaType waType;
    public PB_WaStatSignKey signKey;

    public SignQueryParams(PB_WaType type, PB_WaStatSignKey statKey) {
        this.type = type;
        this.statKey = statKey;
        this.waType = type;
        this.signKey = statKey;
    }
}
