/*
 * Notify type enum in which GMNT_PUSH encodes as 0 and GMNT_NO_PUSH as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_GMNotifyType {

    @ProtoEnum(0)
    GMNT_PUSH,

    @ProtoEnum(1)
    GMNT_NO_PUSH,

}
