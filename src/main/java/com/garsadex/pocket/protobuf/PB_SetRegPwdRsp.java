/*
 * Carries the reply to the password step: an int32 result and the int64 did and uid, all optional
 * and null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_SetRegPwdRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
    @ProtoField(tag = 2, type = INT64) public Long did;
    @ProtoField(tag = 3, type = INT64) public Long uid;
}
