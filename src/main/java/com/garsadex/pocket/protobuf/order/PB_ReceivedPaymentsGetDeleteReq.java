/*
 * Wire protobuf request of three fields: an INT32 count, an INT64 last_del_time and an INT32
 * refunds value, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsGetDeleteReq extends Message {

    // data number
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer count;

    // latest information deletion time
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_del_time;

    // refunds
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer refunds;
}
