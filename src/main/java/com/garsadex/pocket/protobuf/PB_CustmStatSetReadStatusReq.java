/*
 * Marks one statistics time period as read or unread by sending a single time condition.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置指定时间段的的统计阅读状况
 */
public final class PB_CustmStatSetReadStatusReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmStatTimeCond time_cond;             /* 设置的时间条件 */
    
}
