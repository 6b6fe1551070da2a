/*
 * Reply to a blacklist change: a result code and a version of the same kind PB_WorkMomentBlackRsp
 * returns.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 修改工作圈黑名单 响应 */
public final class PB_WorkMomentChangeBlackRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version; // 黑名单列表version，用于最终判定列表是否同步
}
