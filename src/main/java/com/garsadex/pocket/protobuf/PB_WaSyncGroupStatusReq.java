/*
 * Message carrying one required INT64 field, id, at tag 1, and nothing else.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

// 云签到——同步小组状态请求
public final class PB_WaSyncGroupStatusReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long id;
}
