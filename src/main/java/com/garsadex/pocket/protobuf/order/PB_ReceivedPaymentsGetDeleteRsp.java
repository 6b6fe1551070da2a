/*
 * Wire protobuf reply with a result code, a repeated list of PB_DelReceivedPayments and an INT32
 * cnt; cnt is 32-bit here, unlike the 64-bit totals in other replies.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsGetDeleteRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Collection deleted
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelReceivedPayments> del_receive_payments;

    // total
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer cnt;

}
