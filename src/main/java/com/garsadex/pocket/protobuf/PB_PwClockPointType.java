package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 点类型
 */
public enum PB_PwClockPointType {
    /**
     * 打卡上班
     */
    @ProtoEnum(0) PW_CLOCK_POINT_IN,
    
    /**
     * 打卡下班
     */
    @ProtoEnum(1) PW_CLOCK_POINT_OUT;
}
