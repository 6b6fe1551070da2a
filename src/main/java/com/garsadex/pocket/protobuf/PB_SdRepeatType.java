/*
 * Repeat kinds for PB_SdInfo.repeat_type; each wire value equals its ordinal plus one, so
 * SD_REPEAT_WEEK is 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdRepeatType {
    @ProtoEnum(1) SD_REPEAT_ONCE,
    @ProtoEnum(2) SD_REPEAT_DAY,
    @ProtoEnum(3) SD_REPEAT_WEEK,
    @ProtoEnum(4) SD_REPEAT_MONTH,
    @ProtoEnum(5) SD_REPEAT_YEAR
}
