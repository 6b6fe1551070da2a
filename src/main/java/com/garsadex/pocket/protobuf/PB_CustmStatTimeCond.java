/*
 * One statistics time condition: a period enum, a time value that the field note ties to an
 * activity's created_time, and a read flag of 0 for unread or 1 for read.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 统计时间条件
 */
public final class PB_CustmStatTimeCond extends Message {
    
    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_CustmStatTimePeriod period; /*时间段*/
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long                   stat_time;  /*这里应该是传 动态中的created_time */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer                read;              /* 是否阅读标志 0 未阅读 1 已阅读 */
    
}
