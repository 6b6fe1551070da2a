/*
 * Response pairing a result code with an int32 count of members lacking a target for the requested
 * year.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetUnSetServiceTargetCountRsp extends Message{

    /**
     * 错误码，resut为0表示正确返回
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 未设置目标成员个数
     */
    @ProtoField(tag = 2,type = Message.Datatype.INT32)
    public Integer count;
}
