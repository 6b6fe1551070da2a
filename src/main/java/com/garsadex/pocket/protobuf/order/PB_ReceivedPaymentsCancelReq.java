/*
 * Wire protobuf request naming one record by rp_id together with a wf_id, both as INT64 fields.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsCancelReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long rp_id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long wf_id;

}
