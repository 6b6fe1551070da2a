/*
 * Reply with a result code and the same INT32 avail flag that PB_WorkMomentBlackPush carries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 判断员工是否在工作圈 黑名单 响应 */
public final class PB_WorkMomentCheckBlackRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer avail; // 是否可用
}
