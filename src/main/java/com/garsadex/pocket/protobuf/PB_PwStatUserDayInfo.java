/*
 * Wire protobuf message with an INT64 pid and work_time, a nested PB_PwShiftRecord r_sf, and a
 * repeated list of PB_PwClockItem messages, clocks.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwStatUserDayInfo extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long work_time;

    @ProtoField(tag = 3)
    public PB_PwShiftRecord r_sf;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_PwClockItem> clocks;

}
