package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 异常类型
 */
public enum PB_PwClockExceptionType {
    /**
     * 迟到
     */
    @ProtoEnum(0) LATE,
    /**
     * 早退
     */
    @ProtoEnum(1) EARLY,
    /**
     * 外勤
     */
    @ProtoEnum(2) OUT;
}
