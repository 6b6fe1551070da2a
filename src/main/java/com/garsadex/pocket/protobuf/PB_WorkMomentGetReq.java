/*
 * Request for a single work moment, identified by one wmid under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈信息 请求 */
public final class PB_WorkMomentGetReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long wmid; // 工作圈id
}
