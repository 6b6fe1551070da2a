/*
 * Request that bounds a calendar fetch with begin_time and end_time, two INT64 fields left null
 * when not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取工作调整和欢聚日历的接受消息
 * 
 */
public final class PB_SdGetReceiveCalStyleWebReq extends Message {
    
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long begin_time;
      
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long end_time;
}
