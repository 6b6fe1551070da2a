/*
 * Carries the int32 result code answering PB_SetActionReq, or null when it is absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_SetActionRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
}
