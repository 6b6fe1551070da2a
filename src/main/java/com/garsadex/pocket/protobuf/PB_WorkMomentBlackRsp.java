/*
 * Reply with a result code, the blacklisted pids as a repeated INT64 list, and a version of the
 * same kind PB_WorkMomentBlackReq sends.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈不可以发送的黑名单列表 响应 */
public final class PB_WorkMomentBlackRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public java.util.List<Long> pids;
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long version;
}
