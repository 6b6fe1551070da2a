/*
 * Reply carrying a result code and a handover state, both boxed INT32 fields that stay null when
 * absent from the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 检查用户是否已经完成工作交接的返回消息
 * 
 */
public final class PB_SdGetQuitStatusRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 工作交接状态{@link com.garsadex.pocket.protobuf.PB_SdQuitStatus}
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer status;
}
