/*
 * Response for a month report list: an INT32 result code and a repeated person_reports list of
 * PB_WaPersonReport messages in tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetMonthReportListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaPersonReport> person_reports;

}
