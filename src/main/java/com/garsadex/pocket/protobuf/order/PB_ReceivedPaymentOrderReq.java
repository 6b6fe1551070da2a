/*
 * Wire protobuf request for PB_Order entries in a begin and end time window, optionally narrowed
 * by a PB_LookPerson, a sort type and a refunds value.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentOrderReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;

    @ProtoField(tag = 3, label = Label.OPTIONAL)
    public PB_LookPerson look_person;

    @ProtoField(tag = 4, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer sort_type;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer count;

    /**
     * Takes a full PB_Order message rather than an id, and stays null when not set.
     */
    @ProtoField(tag = 6, label = Label.OPTIONAL)
    public PB_Order last_info;

    @ProtoField(tag = 7, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer refunds;
}
