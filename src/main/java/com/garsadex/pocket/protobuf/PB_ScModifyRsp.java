/*
 * Response to a modify call: a result code and the sales chance as it stands after the change.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScModifyRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 修改后的销售机会信息
     */
    @ProtoField(tag = 2)
    public PB_SalesChance sales_chance;

}
