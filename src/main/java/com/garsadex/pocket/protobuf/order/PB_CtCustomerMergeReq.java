package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 合并更新合同客户的请求
 *
 */
public final class PB_CtCustomerMergeReq extends Message {
    // 老客户id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long old_cid;
    // 新客户id
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long new_cid;
    // 待删客户名称
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String custm_name;
}
