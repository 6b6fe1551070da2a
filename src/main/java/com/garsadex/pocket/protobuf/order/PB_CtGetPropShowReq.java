package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取用户定义搜索表格的属性列表的请求
 *
 */
public final class PB_CtGetPropShowReq extends Message {
    // 存储唯一id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    // 用户id
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
}
