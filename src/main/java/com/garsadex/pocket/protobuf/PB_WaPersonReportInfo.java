/*
 * Wire message gathering one person's report: pid and normal_cnt, then three repeated lists of sum
 * data, sign details and not-sign details. One message therefore nests PB_WaPersonReportSumData,
 * PB_WaPersonSignDetail and PB_WaPersonNotSignDetail records together.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonReportInfo extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer normal_cnt;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WaPersonReportSumData> sum_datas;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WaPersonSignDetail> sign_details;

    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_WaPersonNotSignDetail> not_sign_details;
}
