/*
 * Wire protobuf request carrying an order id, a count, locally held PB_ReceivedPayments records, a
 * creation time, a repeated list of status codes and a refunds value; each field's tag number, not
 * its declaration order, fixes its wire encoding.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentGetByOrderReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long order_id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long count;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_ReceivedPayments> local_rps;

    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long create_time;

    @ProtoField(tag = 5, label = Label.REPEATED, type = Datatype.INT32)
    public List<Integer> status;

    @ProtoField(tag = 6, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer refunds;
}
