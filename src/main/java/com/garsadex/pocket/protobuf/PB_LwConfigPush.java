/*
 * Wire push message with two optional INT64 fields, config and customer_required, carried as plain
 * numbers rather than as enum types.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_LwConfigPush extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long config;

    @ProtoField(tag = 2, type = INT64)
    public Long customer_required;
}
