package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Undo result; orders holds the revoked ones, fails the rest.
 */
public final class PB_OrderUndoRsp extends Message
{
    /**
     * Overall outcome code of the undo batch.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * 修改失败的 id, 已根据order_id排重
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_OrderFail> fails;
    
    /**
     * Orders successfully revoked.
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Order> orders;
}
