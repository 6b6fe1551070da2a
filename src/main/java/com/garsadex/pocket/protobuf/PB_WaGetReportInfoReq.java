/*
 * Request whose fields are all optional: id, a repeated gids list, month, start, count and
 * bound_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetReportInfoReq extends Message {

    /**
     * id has no REQUIRED label here, unlike most requests in this package, so it may be left null.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
    public List<Long> gids;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long month;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer start;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 6, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
