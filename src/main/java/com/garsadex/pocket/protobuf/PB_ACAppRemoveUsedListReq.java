/*
 * Request holding only a repeated INT64 list of appids under tag 1, which may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppRemoveUsedListReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> appids;
}
