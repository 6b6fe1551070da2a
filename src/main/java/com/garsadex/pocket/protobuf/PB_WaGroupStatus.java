/*
 * Enum of four group status values, encoded on the wire by their ProtoEnum numbers 0 through 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaGroupStatus {

    @ProtoEnum(0)
    WA_UN_MARK,
    @ProtoEnum(1)
    WA_OTHER_MARK,
    @ProtoEnum(2)
    WA_SELF_MARK,
    @ProtoEnum(3)
    WA_SUB_GROUP_MARK

}
