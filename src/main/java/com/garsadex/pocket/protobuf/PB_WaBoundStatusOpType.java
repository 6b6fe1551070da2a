/*
 * Enum giving GET the wire value 0 and SET the value 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaBoundStatusOpType {
    @ProtoEnum(0)WA_BOUND_STATUS_GET, @ProtoEnum(1)WA_BOUND_STATUS_SET;
}
