package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 通知工作圈关联模块进行合并处理的请求消息
 * 
 */
public final class PB_SdMergeNotifyReq extends Message {

    /**
     * 源ID
     * @optional
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long src_id;

    /**
     * 目标ID
     * @optional
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long dest_id;

    /**
     * 模块标识，与{@link com.garsadex.pocket.protobuf.PB_SdRelateModule}对应
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer module;
}
