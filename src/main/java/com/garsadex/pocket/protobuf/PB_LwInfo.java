/*
 * Wire message whose single optional INT64 field, cid, sits under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_LwInfo extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long cid;
}
