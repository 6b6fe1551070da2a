/*
 * Wire protobuf reply pairing an integer result code with full PB_ReceivedPayments records, a
 * separate repeated list of bare INT64 ids under del_rps, and a 64-bit total.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentGetByOrderRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> receive_payments;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> del_rps;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long total;

}
