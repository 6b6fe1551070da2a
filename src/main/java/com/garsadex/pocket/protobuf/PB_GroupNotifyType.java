package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Push constraint
 * 
 */
public enum PB_GroupNotifyType {

    /** Push */
    @ProtoEnum(0) GNT_PUSH,

    /** Non Push */
    @ProtoEnum(1) GNT_NO_PUSH;
}
