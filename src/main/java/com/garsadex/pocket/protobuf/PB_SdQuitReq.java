package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 完成离职流程的请求消息
 * 
 */
public final class PB_SdQuitReq extends Message {

    /**
     * 工作交接的日程sid列表，空表示不交接日程，那么PB_SdInfo中要么是创建的，要么是执行的
     * @optional
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> sids;
}
