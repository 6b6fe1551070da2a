/*
 * Carries a push-setting update for an int64 did and pid pair, with the setting itself sent as an
 * embedded PB_PushSetting message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_SetPushSettingReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long did;
    @ProtoField(tag = 2, type = INT64) public Long pid;
    @ProtoField(tag = 3) public PB_PushSetting setting;
}
