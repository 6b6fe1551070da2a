package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Payment analysis over a time range for the chosen viewer.
 */
public final class PB_ReceivedPaymentAnalysisReq extends Message
{
    /**
     * 起始时间,截止时间
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;
    
    /**
     * End of the analysis range.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;
    
    /**
     * 查看人
     */
    @ProtoField(tag = 3)
    public PB_LookPerson look_person;
    
}
