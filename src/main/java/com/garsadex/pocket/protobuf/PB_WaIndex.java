/*
 * Enum with two values, WA_AM encoded as 0 and WA_PM as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaIndex {
    @ProtoEnum(0)
    WA_AM,
    @ProtoEnum(1)
    WA_PM
}
