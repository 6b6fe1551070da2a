package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One customer's payment count and total; also serves as a paging cursor.
 */
public final class PB_ReceivedPaymentCustomerInfo extends Message
{
    /**
     * Customer the totals belong to.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long customer_id;
    
    /**
     * Number of payments by this customer.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer cnt;
    
    /**
     * Sum of this customer's payments.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long total_money;
    
}
