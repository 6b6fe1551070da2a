/*
 * Enum with two constants encoded as wire values 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACWebAppType {

    @ProtoEnum(0)
    NORMAL,
    @ProtoEnum(1)
    CUSTOM
}
