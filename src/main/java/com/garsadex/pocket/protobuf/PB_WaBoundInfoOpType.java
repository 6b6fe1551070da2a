/*
 * Enum with two values, GET as 0 and SET as 1, on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaBoundInfoOpType {
    @ProtoEnum(0)WA_BOUND_INFO_GET, @ProtoEnum(1)WA_BOUND_INFO_SET;
}
