package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置用户定义搜索表格属性的请求
 *
 */
public final class PB_CtSetPropShowReq extends Message {
    // 存储唯一id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    // 用户id
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
    // 用户指定的搜索表格属性
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String show_str;
}
