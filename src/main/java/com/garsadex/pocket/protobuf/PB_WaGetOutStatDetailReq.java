/*
 * Request for out-stat detail with three REQUIRED fields (id, date, wa_type) and optional filters:
 * out_type, order_id, count, index, a repeated gids list, deleted and bound_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetOutStatDetailReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT64)
    public Long date;

    /**
     * wa_type carries the REQUIRED label here but is optional in PB_WaGetStatDetailReq, so it has
     * to be set for this message to be complete.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.ENUM)
    public PB_WaType wa_type;

    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_WaOutType out_type;

    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long order_id;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public Integer index;

    /**
     * gids is REPEATED INT64 and maps to a List<Long>; an empty list puts no entries on the wire.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 8, type = Message.Datatype.INT64)
    public List<Long> gids;

    @ProtoField(tag = 9, type = Message.Datatype.BOOL)
    public Boolean deleted;

    @ProtoField(tag = 10, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
