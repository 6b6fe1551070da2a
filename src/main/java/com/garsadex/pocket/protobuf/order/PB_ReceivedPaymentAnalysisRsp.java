package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Payment and refund summary; counts are INT32, money INT64.
 */
public final class PB_ReceivedPaymentAnalysisRsp extends Message
{
    /**
     * 结果:0=成功,1=失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * 签约合同总数,回款成功金额,回款成功单数,回款客户数
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer order_count;
    
    /**
     * Total successfully received money.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long total_money;
    
    /**
     * Number of successful payments.
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer received_count;
    
    /**
     * Number of customers who paid.
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer customer_count;
    
    /**
     * 返款合同总数,返款金额,返款单数,返款客户数
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer refund_orders;
    
    /**
     * Total refunded money.
     */
    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long refund_money;
    
    /**
     * Number of refunds.
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer refund_count;
    /**
     * Number of refunded customers.
     */
    @ProtoField(tag = 9, type = Datatype.INT32)
    public Integer refund_customers;
    
}
