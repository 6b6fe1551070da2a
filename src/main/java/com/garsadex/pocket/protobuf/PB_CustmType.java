/*
 * Protobuf enum with eight constants numbered 0 through 7; the @ProtoEnum number, not the
 * position, is what goes on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmType {

    @ProtoEnum(0)
    CT_NONE,

    @ProtoEnum(1)
    CT_NEW,

    @ProtoEnum(2)
    CT_POTENTIAL,

    @ProtoEnum(3)
    CT_DONE,

    @ProtoEnum(4)
    CT_IMPORTENT,

    @ProtoEnum(5)
    CT_VIP,

    @ProtoEnum(6)
    CT_LOST,

    @ProtoEnum(7)
    CT_LONG
}
