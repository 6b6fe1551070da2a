/*
 * Enum with two constants mapped to wire values 0 and 1.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmPsSortType {

    @ProtoEnum(0) PS_CREATE_TIME_DESC,
    @ProtoEnum(1) PS_MNG_FIRSTLY,
}
