/*
 * Request for stat sums with a REQUIRED id, repeated dates and gids lists, an optional sign_type
 * enum, a deleted flag and bound_status.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetStatSumReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
    public List<Long> dates;

    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_WaSignType sign_type;

    @ProtoField(label = Message.Label.REPEATED, tag = 4, type = Message.Datatype.INT64)
    public List<Long> gids;

    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean deleted;

    /**
     * bound_status is a plain INT32 here, while other requests carry the bound type as a
     * PB_WaSignBoundType enum, so callers pass a raw number.
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer bound_status;

}
