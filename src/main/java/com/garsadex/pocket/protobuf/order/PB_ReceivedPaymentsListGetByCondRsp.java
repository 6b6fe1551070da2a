/*
 * Wire protobuf reply holding a result code and a repeated list of PB_ReceivedPayments under rps.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsListGetByCondRsp extends Message {

    //error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Collection list
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> rps;
}
