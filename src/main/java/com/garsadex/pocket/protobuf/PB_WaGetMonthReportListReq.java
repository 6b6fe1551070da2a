/*
 * Request message for a month report list; only id in tag 1 is REQUIRED, while month, last_pid,
 * count, deleted and bound_type are optional and can be left null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGetMonthReportListReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long month;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long last_pid;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean deleted;

    /**
     * bound_type is an ENUM field, so it goes on the wire as the PB_WaSignBoundType number.
     */
    @ProtoField(tag = 6, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
