/*
 * Wire message summarizing one person: sign_type, a perfect_attendance flag, normal_cnt and pid.
 * It also holds a repeated list of PB_WaPersonReportSubs, each carrying an index and its own
 * PB_WaPersonReportSumData list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonReport extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer sign_type;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean perfect_attendance;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer normal_cnt;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_WaPersonReportSubs> report_subs;
}
