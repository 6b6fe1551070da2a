/*
 * Two-valued off/on enum, encoded as the wire numbers 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_Nillable {
    @ProtoEnum(0) N_OFF,
    @ProtoEnum(1) N_ON
}
