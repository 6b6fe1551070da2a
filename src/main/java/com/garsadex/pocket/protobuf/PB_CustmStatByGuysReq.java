/*
 * Requests customer statistics for each person, filtered by one statistics condition.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 按照人统计
 */
public final class PB_CustmStatByGuysReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmStatCond scond;            /* custm 查询条件 */
    
  
}
