/*
 * Wire protobuf request for records in a time window, with a sort type, a person filter, a status
 * list, a count, locally held records, a last record and a refunds value.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsGetReq extends Message {

    // start time
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;

    // end time
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;

    // sort order
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer sort_type;

    // personnel Limitations
    @ProtoField(tag = 5, label = Label.OPTIONAL)
    public PB_LookPerson look_person;


    /**
     * Declared after tag 5 but encoded by its tag, so declaration order has no effect on the wire.
     */
    @ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.INT32)
    public List<Integer> status;

    @ProtoField(tag = 6,type = Datatype.INT32,  label = Label.OPTIONAL)
    public Integer count;

    @ProtoField(tag = 7, label = Label.REPEATED)
    public List<PB_ReceivedPayments> local_rps;

    /**
     * A full record message rather than an id, and null when not set.
     */
    @ProtoField(tag = 8, label = Label.OPTIONAL)
    public PB_ReceivedPayments last_rp;

    //Refund status
    @ProtoField(tag = 9, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer refunds;
}
