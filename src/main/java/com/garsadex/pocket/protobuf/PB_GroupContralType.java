package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Group to request the type of operation
 * 
 */
public enum PB_GroupContralType {

    /** Partial update of the changed fields */
    @ProtoEnum(0) GCT_PART,

    /** Full update */
    @ProtoEnum(1) GCT_ALL;
}
