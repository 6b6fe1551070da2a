/*
 * Request with no REQUIRED field: a repeated INT64 pids list, an optional INT64 month and an
 * optional bound_type enum, so a message with every field unset still encodes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetPersonsReportInfoReq extends Message {

    @ProtoField(label = Message.Label.REPEATED, tag = 1, type = Message.Datatype.INT64)
    public List<Long> pids;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long month;

    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
