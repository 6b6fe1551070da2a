/*
 * Wire response with a 32-bit result, a list of nested PB_WorkReport messages and a separate
 * 32-bit total_workreports value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementWorkReportListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_WorkReport> workreports;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer total_workreports;

}
