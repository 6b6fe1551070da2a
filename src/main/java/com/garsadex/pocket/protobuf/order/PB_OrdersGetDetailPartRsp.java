package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Partial detail plus permission; permit 2 grants both view and assign.
 */
public final class PB_OrdersGetDetailPartRsp extends Message
{

    /**
     * 结果, 0=成功, 其它=失败, 2权限不足，3=合同不存在
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * 订单详情信息
     */
    @ProtoField(tag = 2)
    public PB_Order order;

    /**
     * 权限,0=允许查看,1=允许分配,2=都允许
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer permit;

    /**
     * Deletion info for the order when it has been removed.
     */
    @ProtoField(tag = 4)
    public PB_DelOrder del_orders;
}
