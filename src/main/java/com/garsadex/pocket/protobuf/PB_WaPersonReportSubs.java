/*
 * Wire message grouping a list of PB_WaPersonReportSumData under one INT32 index; it is the
 * element type of PB_WaPersonReport.report_subs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonReportSubs extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WaPersonReportSumData> sum_datas;
}
