/*
 * Wire message of custom schedule settings. It holds repeated PB_WaBaseInfo entries, repeated
 * per-date PB_WaSelfDefineDateTime entries, a nation_holiday_status flag, and a repeated INT64
 * list of exclude_dates.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSelfDefineTime extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_WaBaseInfo> self_def_base_infos;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WaSelfDefineDateTime> self_def_date_times;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean nation_holiday_status;

    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> exclude_dates;

}
