package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 完成离职流程的返回消息
 * 
 */
public final class PB_SdQuitRsp extends Message {

    /**
     * 返回码，1表示成功
     * @optional
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
}
