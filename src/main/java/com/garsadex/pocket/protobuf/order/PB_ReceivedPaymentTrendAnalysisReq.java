/*
 * Wire protobuf request giving a begin and end time as INT64 values plus an optional PB_LookPerson
 * filter.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentTrendAnalysisReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;

    @ProtoField(tag = 3, label = Label.OPTIONAL)
    public PB_LookPerson look_person;
}
