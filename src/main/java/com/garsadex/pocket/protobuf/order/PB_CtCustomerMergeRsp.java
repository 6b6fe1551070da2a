package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 合并更新合同客户的返回
 *
 */
public final class PB_CtCustomerMergeRsp extends Message {
    // 结果码
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long result;
}
