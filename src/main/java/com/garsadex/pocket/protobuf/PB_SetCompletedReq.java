/*
 * Carries one optional int32 cid, which stays null when it is not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_SetCompletedReq extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer cid;
}
