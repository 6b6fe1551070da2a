/*
 * Message with an optional INT32 result and a repeated list of PB_WaSetGroupStatus submessages at
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 云签到——同步小组状态返回
public final class PB_WaSyncGroupStatusRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_WaSetGroupStatus> group_statuses;
}
