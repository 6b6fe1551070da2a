/*
 * Wire message describing a repeat rule: a PB_WaCycleType enum, an INT64 inure_time and a repeated
 * list of PB_WaWeekDayTime entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaRepeat extends Message {

    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_WaCycleType type;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long inure_time;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WaWeekDayTime> week_day_times;
}
