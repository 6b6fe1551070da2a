/*
 * Request message with a REQUIRED INT64 id plus optional pid, month, deleted flag and bound_type;
 * it has the same id, month, deleted and bound_type fields as PB_WaGetMonthReportListReq, but
 * names a single pid instead of last_pid and count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGetMonthReportPersonSumReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long month;

    @ProtoField(tag = 4, type = Message.Datatype.BOOL)
    public Boolean deleted;

    @ProtoField(tag = 5, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
