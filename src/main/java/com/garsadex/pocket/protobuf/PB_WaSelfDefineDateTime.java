/*
 * Wire message for one custom date, and the repeated element of
 * PB_WaSelfDefineTime.self_def_date_times. It holds the required INT64 date, optional begin and
 * end PB_WaTime values, and a repeated list of PB_WaBaseInfo work times.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSelfDefineDateTime extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long date;

    @ProtoField(tag = 2)
    public PB_WaTime self_def_begin_work;

    @ProtoField(tag = 3)
    public PB_WaTime self_def_end_work;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WaBaseInfo> self_def_work_times;
}
