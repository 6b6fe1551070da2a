/*
 * Protobuf enum with two constants, numbered 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustomerFollowType {

    @ProtoEnum(0)
    CF_TALK,
    @ProtoEnum(1)
    CF_VISIT
}
