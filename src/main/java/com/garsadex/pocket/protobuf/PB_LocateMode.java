/*
 * Protobuf enum with two wire values, 0 for ONCE and 1 for TWICE.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_LocateMode {
    @ProtoEnum(0) ONCE,
    @ProtoEnum(1) TWICE
}
