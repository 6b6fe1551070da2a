package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 获取的类型
 */
public enum PB_PwClockType {
    /**
     * 早上
     */
    @ProtoEnum(0) PW_CLOCK_BEG_WORK,
    /**
     * 晚上
     */
    @ProtoEnum(1) PW_CLOCK_END_WORK;
}
