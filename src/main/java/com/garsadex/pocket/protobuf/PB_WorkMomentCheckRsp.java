/*
 * Reply to an update check with a result code, the INT32 new_wm flag and a read_wmid. None of the
 * three fields is REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈更新提醒 响应 */
public final class PB_WorkMomentCheckRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer new_wm; // 是否有未读，1为有，0为无
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long read_wmid;
}
