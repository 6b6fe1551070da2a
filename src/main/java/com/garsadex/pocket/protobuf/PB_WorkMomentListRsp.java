/*
 * Reply with a result code, a repeated list of PB_WorkMoment and del_wmids, a separate repeated
 * INT64 list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈列表 响应 */
public final class PB_WorkMomentListRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public java.util.List<PB_WorkMoment> workmoments;
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public java.util.List<Long> del_wmids;
}
