/*
 * Carries one optional int64 interval, held as a boxed Long that is null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_SetNotificationIntervalReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long interval;
}
