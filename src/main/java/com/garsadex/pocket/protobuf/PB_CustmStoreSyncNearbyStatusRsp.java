/*
 * Wire protobuf response with an INT32 result code at tag 1, then bought at tag 2 and deadline at
 * tag 3, one tag above the push message's.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreSyncNearbyStatusRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer bought;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long deadline;

}
