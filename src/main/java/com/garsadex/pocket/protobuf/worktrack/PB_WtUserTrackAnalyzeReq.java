/*
 * Paged request for per-user day-track analysis. It takes start_date, a from_date and to_date
 * range, pid, skip and count, the repeated track_types and lost_types code filters, a sort_type
 * and a nested search info message.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserTrackAnalyzeReq extends Message {

    /**
     * The peer decodes each field by its tag number, so changing any tag here breaks decoding.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long from_date;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long to_date;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long skip;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer count;

    /**
     * Repeated INT32 filter in which each Integer is one entry. An empty list sends nothing under
     * tag 7.
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public List<Integer> track_types;

    @ProtoField(tag = 8, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public List<Integer> lost_types;

    @ProtoField(tag = 9, type = Message.Datatype.INT32)
    public Integer sort_type;

    @ProtoField(tag = 10)
    public PB_WtSearchInfo search_info;

}
