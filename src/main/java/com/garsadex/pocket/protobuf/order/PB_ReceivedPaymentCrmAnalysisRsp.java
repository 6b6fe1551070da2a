package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * CRM analysis total; result 0 means success.
 */
public final class PB_ReceivedPaymentCrmAnalysisRsp extends Message
{
    /**
     * 结果:0=成功,1=失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * Total received money in the range.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long total_money;
    
}
