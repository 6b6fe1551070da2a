/*
 * Wire protobuf reply with a result code plus two repeated lists, PB_ReceivedPayments under tag 2
 * and PB_Result under tag 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsCreateRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    //Successfully created bills
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> receive_payments;

    //Creation failed
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Result> fail_result;
}
