/*
 * Protobuf enum with three constants numbered 0, 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmUpdateType {

    @ProtoEnum(0)
    CUSTM_CREATE,

    @ProtoEnum(1)
    CUSTM_UPDATE,

    @ProtoEnum(2)
    CUSTM_DELETE
}
