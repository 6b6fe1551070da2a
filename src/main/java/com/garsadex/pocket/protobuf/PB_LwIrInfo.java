/*
 * Wire message pairing an optional INT64 cid with an INT64 count, under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_LwIrInfo extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long cid;

    @ProtoField(tag = 2, type = INT64)
    public Long count;
}
