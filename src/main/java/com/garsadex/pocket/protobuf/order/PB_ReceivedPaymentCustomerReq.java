package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Paged per-customer payment list for a time range and viewer.
 */
public final class PB_ReceivedPaymentCustomerReq extends Message
{
    /**
     * 起始时间,截止时间
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long begin_time;
    
    /**
     * End of the range.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;
    
    /**
     * 查看人
     */
    @ProtoField(tag = 3)
    public PB_LookPerson look_person;
    
    /**
     * 拉取条数,从某条开始拉取,返款合同数
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;
    
    /**
     * Cursor: the last entry of the previous page; paging continues after it.
     */
    @ProtoField(tag = 5)
    public PB_ReceivedPaymentCustomerInfo last_info;
    
    /**
     * Refund order count setting for the query.
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer refunds;
    
}
