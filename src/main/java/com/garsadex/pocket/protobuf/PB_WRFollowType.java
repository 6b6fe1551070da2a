/*
 * Enum encoded by its ProtoEnum numbers 0 to 2, not by declaration order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WRFollowType {
    @ProtoEnum(0) CF_TALK,
    @ProtoEnum(1) CF_VISIT,
    @ProtoEnum(2) SC_FLLOW
}
