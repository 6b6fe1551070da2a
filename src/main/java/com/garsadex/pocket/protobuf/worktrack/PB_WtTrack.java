/*
 * Track record keyed by an INT64 pid and date, with a type, begin and end times, a move distance,
 * an exception type, and lists of PB_WtPoint and PB_WtEvent.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtTrack extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long date;

    /**
     * Declared as INT32 rather than an enum type, so any integer decodes here.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long begin_time;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long end_time;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long move_distance;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer exception_type;

    @ProtoField(tag = 8, label = Label.REPEATED)
    public List<PB_WtPoint> points;

    @ProtoField(tag = 9, label = Label.REPEATED)
    public List<PB_WtEvent> events;

}
