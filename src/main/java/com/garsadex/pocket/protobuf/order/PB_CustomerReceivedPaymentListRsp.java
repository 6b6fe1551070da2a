/*
 * Wire reply with an int32 result, a repeated list of PB_ReceivedPayments, and an int64 total that
 * is carried apart from the list's own size.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustomerReceivedPaymentListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
	
    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_ReceivedPayments> infos;

    @ProtoField(tag = 3, type = Datatype.INT64)
   	public Long total;

}
