/*
 * Request for out-stat sums keyed by a REQUIRED id and a REQUIRED wa_type, with repeated dates and
 * gids lists plus optional index, deleted and bound_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetOutStatSumReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.ENUM)
    public PB_WaType wa_type;

    /**
     * PB_WaGetOutStatDetailReq takes one REQUIRED date, but this message takes a repeated INT64
     * dates list, so one request can name several dates.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT64)
    public List<Long> dates;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer index;

    @ProtoField(label = Message.Label.REPEATED, tag = 5, type = Message.Datatype.INT64)
    public List<Long> gids;

    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public Boolean deleted;

    @ProtoField(tag = 7, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
