/*
 * Wire protobuf reply carrying a result code, a repeated list of PB_Order messages and an optional
 * 64-bit total under tag 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentOrderRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Order> infos;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long total;
}
