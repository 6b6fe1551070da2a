package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * One page of per-customer payment totals.
 */
public final class PB_ReceivedPaymentCustomerRsp extends Message
{
    /**
     * 结果:0=成功,1=失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * Entries for this page.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPaymentCustomerInfo> infos;
    
    /**
     * Total count across all pages.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long total_count;
}
