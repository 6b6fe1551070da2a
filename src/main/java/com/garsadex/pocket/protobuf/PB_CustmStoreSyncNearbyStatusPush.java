/*
 * Wire protobuf push message with an INT32 bought value and an INT64 deadline.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreSyncNearbyStatusPush extends Message {

    /**
     * Same fields as PB_CustmStoreSyncNearbyStatusRsp but at tags 1 and 2 rather than 2 and 3, so
     * the two encodings differ.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer bought;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long deadline;

}
