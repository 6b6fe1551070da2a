/*
 * Carries the reply's result as an int64 Long, unlike the int32 Integer result in every other
 * response message here.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_SetNotificationIntervalRsp extends Message {
    @ProtoField(tag = 1, type = INT64) public Long result;
}
