/*
 * Enum giving DISABLE the wire value 0 and ENABLE the value 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaBoundStatus {
    @ProtoEnum(0)WA_BOUND_STATUS_DISABLE, @ProtoEnum(1)WA_BOUND_STATUS_ENABLE;
}
