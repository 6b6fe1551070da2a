package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 工作圈关联模块但未完结Sd的请求消息
 * 
 */
public final class PB_SdRelateCntReq extends Message {

    /**
     * 模块标识，与{@link com.garsadex.pocket.protobuf.PB_SdRelateModule}对应
     * @optional
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer module;

    /**
     * 相关ID
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> ids;

    /**
     * SD的范围类型，对应{@link com.garsadex.pocket.protobuf.PB_SdTimeType}
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer type;
}
