/*
 * Start and end of a date range for custom-field search, each an int64 carried as a nullable Long.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户高级搜索:客户自定义字段搜索日期单元体
 */
public final class PB_CustmSearchTime extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;
}
