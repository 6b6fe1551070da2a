package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置用户定义搜索表格属性的返回
 *
 */
public final class PB_CtSetPropShowRsp extends Message {
    // 请求结果
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
}
