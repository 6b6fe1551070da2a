/*
 * Carries the int32 result code answering PB_SetCompletedReq, which is optional and therefore
 * nullable.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_SetCompletedRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
}
