/*
 * Filter nested in PB_WorkMomentListReq.cond. It narrows a list request by a repeated list of pids
 * and a repeated list of category names.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WorkMomentCond extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED, type = Datatype.INT64)
    public java.util.List<Long> pids; // 指定的员工id列表
    @ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.STRING)
    public java.util.List<String> categories; // 指定的分类名称列表
}
