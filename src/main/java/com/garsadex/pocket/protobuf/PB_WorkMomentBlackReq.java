/*
 * Request to fetch the blacklist pids, carrying only a version under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈不可以发送的黑名单列表 请求 */
public final class PB_WorkMomentBlackReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long version; // 客户端保存的version
}
