/*
 * Response to a single get: a result code and the sales chance record, a nested message that is
 * null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 查询到的销售机会信息
     */
    @ProtoField(tag = 2)
    public PB_SalesChance sales_chance;

}
