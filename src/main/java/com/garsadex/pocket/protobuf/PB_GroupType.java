package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Group types
 * 
 */
public enum PB_GroupType {

    /** Custom groups */
    @ProtoEnum(0) GT_CUSTOM,

    /** Official group */
    @ProtoEnum(1) GT_OFFICIAL,

    /** Organizational structure group */
    @ProtoEnum(2) GT_ORGAN,

    /** Instant Group */
    @ProtoEnum(3) GT_CHAT,

    /** The job related group */
    @ProtoEnum(4) GT_JOB_RELATED;
}
