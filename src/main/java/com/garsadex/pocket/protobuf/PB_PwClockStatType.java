/*
 * Wire enum of clocking statistic categories, numbered 0 through 5 in declaration order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwClockStatType {

    @ProtoEnum(0) PW_STATIS_ONTIME, @ProtoEnum(1) PW_STATIS_LATE, @ProtoEnum(2) PW_STATIS_EARLY, @ProtoEnum(3) PW_STATIS_OUT, @ProtoEnum(4) PW_STATIS_LACK, @ProtoEnum(5) PW_STATIS_BLANK;
}
