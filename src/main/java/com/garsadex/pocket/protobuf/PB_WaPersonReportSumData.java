/*
 * Wire message holding a report_type number, a cnt and a repeated INT32 list of dates. cnt is sent
 * separately, so nothing here keeps it equal to dates.size().
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonReportSumData extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer report_type;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer cnt;

    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> dates;
}
