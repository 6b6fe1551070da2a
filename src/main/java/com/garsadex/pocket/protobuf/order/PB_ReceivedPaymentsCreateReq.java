/*
 * Wire protobuf request carrying a repeated list of PB_ReceivedPayments records under tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsCreateReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_ReceivedPayments> receive_payments;
}
