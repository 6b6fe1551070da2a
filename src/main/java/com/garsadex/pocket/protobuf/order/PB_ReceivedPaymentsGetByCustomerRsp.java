/*
 * Wire protobuf reply with a status code, a repeated list of PB_ReceivedPayments and an INT64
 * total.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsGetByCustomerRsp extends Message {

    //  Status code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> receive_payments;

    /**
     * Kept apart from the list, so its value need not equal the list's size.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long total;
}
