package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 合同搜索的时间参数
 *
 */
public final class PB_CtSearchTime extends Message {
    // 搜索起始区间
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long start_time;
    // 搜索结束区间
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long end_time;
}
