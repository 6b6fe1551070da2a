/*
 * Request for person report detail: a REQUIRED id, an optional pid, a repeated dates list, a
 * report_type enum, index, deleted and bound_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetPersonReportDetailReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * dates is REPEATED INT32 here, while the stat requests use INT64 dates, so each value sent in
     * this message has to fit in 32 bits.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT32)
    public List<Integer> dates;

    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_WaPersonReportDetailType report_type;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public Boolean deleted;

    @ProtoField(tag = 7, type = Message.Datatype.ENUM)
    public PB_WaSignBoundType bound_type;

}
