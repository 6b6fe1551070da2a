package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Push notice that one order changed; status carries the deleted, revoked or revoked-pending
 * state.
 */
public final class PB_OrderPushChangeInfo extends Message {

    /**
     * 合同id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long order_id;

    /**
     * 合同状态，如果为-5就是被删除，如果为-2，就是被撤销，如果是0，则撤销了待审核
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer status;
}
