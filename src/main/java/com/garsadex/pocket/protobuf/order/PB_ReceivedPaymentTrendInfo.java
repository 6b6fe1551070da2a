/*
 * Wire protobuf entry of two INT64 values, a time under tag 1 and an amount under tag 2, as listed
 * in PB_ReceivedPaymentTrendAnalysisRsp.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentTrendInfo extends Message {
    // Receipt time
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long receive_payments_times;

    // Amount of money
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long receive_payments_money;

}
