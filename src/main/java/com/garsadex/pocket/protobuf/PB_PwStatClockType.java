package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Wire values zero to six; changing a number breaks decoding of stored or sent values.
 */
public enum PB_PwStatClockType {

    //正常
    @ProtoEnum(0)  PWST_ONTIME,

     //迟到
    @ProtoEnum(1)  PWST_LATE,

     //早退
    @ProtoEnum(2)  PWST_EARLYGO,

     //签到范围外
    @ProtoEnum(3)  PWST_OUTRANGE,

     //未签到
    @ProtoEnum(4)  PWST_NOCLOCK,

     //未排班 休息时间
    @ProtoEnum(5)  PWST_NOWORK,

     //工作时间
    @ProtoEnum(6)  PWST_WORKTIME,
}
