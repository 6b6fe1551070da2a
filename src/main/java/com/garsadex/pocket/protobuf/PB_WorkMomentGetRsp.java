/*
 * Reply that pairs a result code with one PB_WorkMoment nested under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈信息 响应 */
public final class PB_WorkMomentGetRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_WorkMoment workmoment; // 工作圈信息
}
