/*
 * Wire request listing lwids as a repeated INT64 field under tag 1; an empty list is encoded as no
 * tag-1 entries at all.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwGetLegworksByIdsReq extends Message {

    @ProtoField(tag = 1, type = INT64, label = REPEATED)
    public List<Long> lwids;
}
