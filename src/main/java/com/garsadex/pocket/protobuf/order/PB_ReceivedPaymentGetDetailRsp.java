/*
 * Wire protobuf reply with an integer result code, PB_ReceivedPayments records under tag 2 and
 * PB_Result entries under tag 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentGetDetailRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Submitted receipt
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> receive_payments;

    // Failed items
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Result> fail_result;

}
