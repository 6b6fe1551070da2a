/*
 * Request carrying the wmids to delete as a repeated INT64 field under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 删除工作圈记录 请求 */
public final class PB_WorkMomentDelReq extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED, type = Datatype.INT64)
    public java.util.List<Long> wmids; // 要删除的工作圈id列表
}
