/*
 * Wire message carrying a 32-bit result code, a 64-bit work_report_id and a 32-bit version,
 * encoded under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRCreateWorkReportRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long work_report_id;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer version;

}
