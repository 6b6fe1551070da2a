package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Get the group information Content Type
 * 
 */
public enum PB_GetType {

    /** Get group information */
    @ProtoEnum(0) INFO,

    /** Result */
    @ProtoEnum(1) RESULT,
    /** Detailed information */
    @ProtoEnum(2) DETAIL,
    /** All the information */
    @ProtoEnum(3) ALL;
}
