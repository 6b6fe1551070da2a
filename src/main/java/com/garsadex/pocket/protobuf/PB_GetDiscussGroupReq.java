/*
 * Wire protobuf message with a required int64 nid and an optional Boolean create_if_noexist that
 * stays null when not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetDiscussGroupReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long nid;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean create_if_noexist;

}
