/*
 * Pushed message carrying a single INT32 avail flag under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 工作圈黑名单推送 */
public final class PB_WorkMomentBlackPush extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer avail; // 是否可用
}
