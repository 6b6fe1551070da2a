package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 工作圈关联模块但未完结Sd的返回消息
 * 
 */
public final class PB_SdRelateCntRsp extends Message {

    /**
     * 返回码，1:成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 个数列表，与请求的ID列表一一对应
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT32)
    public List<Integer> cnts;
}
