/*
 * Response to the per-customer count: a result code and the number of sales chances as an int64.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetCountByCustmidRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 销售机会数目
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long count;

}
