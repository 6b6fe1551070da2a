package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Permission check result.
 */
public final class PB_ReceivedPaymentCheckPermitRsp extends Message
{
    /**
     * Outcome code of the check.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * Permission level granted.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer permit;
}
