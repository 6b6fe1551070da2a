/*
 * Wire protobuf request with a start and end time, an optional PB_LookPerson, an INT32 count and
 * an optional last record; tags run 1, 2, 3, 6, 5, and only the tag numbers matter on the wire.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsListGetByCondReq extends Message {

    //  start time
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;

    //  end time
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;

    //Personal Limitations
    @ProtoField(tag = 3, label = Label.OPTIONAL)
    public PB_LookPerson look_persons;

    //  quantity
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer count;

    //The last data
    @ProtoField(tag = 5, label = Label.OPTIONAL)
    public PB_ReceivedPayments last_rp;
}
