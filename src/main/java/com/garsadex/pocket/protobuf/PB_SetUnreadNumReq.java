/*
 * Carries a single REQUIRED int32 unread_num, so every request must set this boxed Integer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetUnreadNumReq extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT32) public Integer unread_num;
}
