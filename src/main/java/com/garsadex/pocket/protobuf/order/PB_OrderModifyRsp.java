package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Wire response for a batch order edit; result can signal partial failure while orders still lists
 * the successful ones.
 */
public final class PB_OrderModifyRsp extends Message {

    /**
     * 结果: 1=参数错误,2=权限错误,3=服务器错误, 4.错误(一个或一个以上订单修改失败)
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * 已修改成功的订单, 已根据order_id排重
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Order> orders;

    /**
     * 修改失败的 id, 已根据order_id排重
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_OrderFail> fails;
}
