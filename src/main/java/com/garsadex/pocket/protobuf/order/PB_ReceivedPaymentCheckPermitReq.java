package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Checks the caller's permission on one payment record.
 */
public final class PB_ReceivedPaymentCheckPermitReq extends Message
{
    /**
     * Payment record to check.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long rp_id;
}
