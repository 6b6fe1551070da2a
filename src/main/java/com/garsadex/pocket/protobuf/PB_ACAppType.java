/*
 * Enum mapping four constants to wire values 0 through 3 through @ProtoEnum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACAppType {

    @ProtoEnum(0)
    BUILTIN,
    @ProtoEnum(1)
    WEBAPP,
    @ProtoEnum(2)
    H5APP,
    @ProtoEnum(3)
    THIRD

}
