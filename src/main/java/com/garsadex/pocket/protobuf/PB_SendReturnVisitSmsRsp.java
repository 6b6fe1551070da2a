/*
 * Carries the int32 result of the return-visit SMS request, which is null when the field was not
 * sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_SendReturnVisitSmsRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
}
