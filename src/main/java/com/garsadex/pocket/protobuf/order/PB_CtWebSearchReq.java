package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 合同搜索请求
 *
 */
public final class PB_CtWebSearchReq extends Message {
    // 存储唯一id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    // 用户id
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
    // 搜索参数
    @ProtoField(tag = 3)
    public PB_CtSearchFilter filter;
    // 请求数量
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;
    // 忽略数量
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer skip;
}
