/*
 * Carries the reply to the unread-count request, with its int32 result marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetUnreadNumRsp extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT32) public Integer result;
}
