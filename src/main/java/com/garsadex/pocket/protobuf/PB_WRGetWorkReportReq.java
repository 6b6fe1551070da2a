/*
 * Wire request carrying a single 64-bit work_report_id under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRGetWorkReportReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long work_report_id;
}
