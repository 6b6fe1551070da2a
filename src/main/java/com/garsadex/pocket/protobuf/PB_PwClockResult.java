package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 打卡结果
 */
public enum PB_PwClockResult {
    /**
     * 未开始打卡
     */
    @ProtoEnum(0) PW_NOT_START,
    /**
     * 打卡成功
     */
    @ProtoEnum(1) PW_CLOCK_SUCCESS,
    /**
     * 外勤
     */
    @ProtoEnum(2) PW_CLOCK_EXCEPTION_OUT,
    /**
     * 迟到
     */
    @ProtoEnum(3) PW_CLOCK_EXCEPTION_LATE,
    /**
     * 早退
     */
    @ProtoEnum(4) PW_CLOCK_EXCEPTION_EARLY,
    /**
     * 无效轮次
     */
    @ProtoEnum(5) PW_CLOCK_INVALID;
}
