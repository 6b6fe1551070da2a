/*
 * Wire request listing int64 ids in a repeated field, so one call can name several entries at
 * once.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmDeletePublicSeaReq extends Message {

    @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
    public List<Long> psids;

}
