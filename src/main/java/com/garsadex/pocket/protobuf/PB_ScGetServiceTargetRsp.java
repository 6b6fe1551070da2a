/*
 * Response holding a result code and the target amount as a Double, so sums follow binary
 * floating-point rounding; for example, 0.1 plus 0.2 gives 0.30000000000000004.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetServiceTargetRsp extends Message {

    /**
     * 错误码，resut为0表示正确返回
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 预期销售额
     */
    @ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
    public Double scprice;

}
