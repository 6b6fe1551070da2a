package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取用户定义的搜索表格的属性列表的返回
 *
 */
public final class PB_CtGetPropShowRsp extends Message {
    // 请求结果
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 指定的搜索表格属性
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String show_str;
}
