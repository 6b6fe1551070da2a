/*
 * Wire protobuf reply holding a result code, one optional PB_ReceivedPayments, an optional integer
 * permit and an optional PB_DelReceivedPayments.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentGetDetailPartRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    //  Submitted receipt
    @ProtoField(tag = 2, label = Label.OPTIONAL)
    public PB_ReceivedPayments receive_payments;

    /**
     * Left null until set, since the field has no initializer and is a boxed Integer.
     */
    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer permit;

    @ProtoField(tag = 4, label = Label.OPTIONAL)
    public PB_DelReceivedPayments del_rp;
}
