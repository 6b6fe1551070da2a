/*
 * Response with an INT32 result code, a repeated reports list of PB_WaPersonReportInfo and an
 * INT32 total_count kept in its own field, apart from the list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetReportInfoRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaPersonReportInfo> reports;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer total_count;

}
