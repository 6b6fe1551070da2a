package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 通知工作圈关联模块进行合并处理的返回消息
 * 
 */
public final class PB_SdMergeNotifyRsp extends Message {

    /**
     * 返回码，1:成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
}
