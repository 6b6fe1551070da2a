/*
 * Asks how many customers and mobile numbers match a customer filter when sending supplier SMS.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <p>
 * 获取符合条件的发供应商短信条数
 * </p>
 * 
 */
public final class PB_CustmSmsGetCountReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmFilter cond;
    
}
