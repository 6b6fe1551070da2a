/*
 * Protobuf enum with six constants numbered 0 to 5, encoded by the @ProtoEnum value rather than
 * declaration position.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CycleType {

    @ProtoEnum(0)
    NO_Cycle,// 不循环
    @ProtoEnum(1)
    EVERY_DAY,  // 每天
    @ProtoEnum(2)
    EVERY_WEEK, // 每7天
    @ProtoEnum(3)
    EVERY_TWO_WEEK, // 每14天
    @ProtoEnum(4)
    EVERY_MONTH,
    @ProtoEnum(5)
    EVERY_YEAR
}
