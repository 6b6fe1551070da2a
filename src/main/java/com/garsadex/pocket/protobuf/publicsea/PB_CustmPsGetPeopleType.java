/*
 * Enum with wire values 1 to 3; unlike PB_CustmPsGetType, it has no entry mapped to 0.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmPsGetPeopleType {

    @ProtoEnum(1) PS_MNG,
    @ProtoEnum(2) PS_MEMBER,
    @ProtoEnum(3) PS_MM,
}
