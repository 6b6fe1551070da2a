/*
 * Wire request for a list of PB_ReceivedPayments. It carries a begin_time/end_time window, a
 * PB_LookPerson selection, an int32 count, a customer_id, an int32 refunds value, and last_info,
 * which holds a whole payment record rather than an id.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustomerReceivedPaymentListReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;
    
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;
    
    @ProtoField(tag = 3)
    public PB_LookPerson look_person;
    
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long customer_id;

    @ProtoField(tag = 6)
    public PB_ReceivedPayments last_info;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer refunds;	
    
}
