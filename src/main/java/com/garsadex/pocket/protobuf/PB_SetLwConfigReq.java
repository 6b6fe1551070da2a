/*
 * Carries two optional int64 values, config and customer_required, and each is null when not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_SetLwConfigReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long config;
    @ProtoField(tag = 2, type = INT64) public Long customer_required;
}
