/*
 * Paged request for track summaries across users. It takes start_pid, a from_date to to_date
 * range, skip and count, repeated group ids, a sort_type code and a nested search info message.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserMultiSummaryTrackReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long start_pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long from_date;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long to_date;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long skip;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer count;

    /**
     * This is a repeated INT64 field, so each Long in the list is sent as a separate entry under
     * tag 6.
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public Integer sort_type;

    @ProtoField(tag = 8)
    public PB_WtSearchInfo search_info;

}
