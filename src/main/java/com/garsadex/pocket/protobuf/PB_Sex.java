/*
 * Maps two enum constants to wire numbers 0 and 1 through ProtoEnum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_Sex {
    @ProtoEnum(0) MALE,
    @ProtoEnum(1) FEMALE,
}
