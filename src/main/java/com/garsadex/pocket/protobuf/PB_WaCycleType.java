/*
 * Enum with two cycle kinds, numbered 0 and 1 on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaCycleType {
    @ProtoEnum(0)EVERY_WEEK_DAYS,//按自然日循环
    @ProtoEnum(1)EVERY_WORK_DAYS;//按工作日循环
}
