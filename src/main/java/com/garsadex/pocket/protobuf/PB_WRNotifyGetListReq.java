/*
 * Request message that Wire maps to protobuf through its @ProtoField annotations: an INT32 type, a
 * start_id with count and skip, repeated gids and pids, and repeated locals entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRNotifyGetListReq extends Message {

    /**
     * Tag numbers, not field names, identify each value on the wire, so renumbering a tag breaks
     * exchange with peers.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start_id;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer skip;

    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 6, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 7, label = Label.REPEATED)
    public List<PB_WRNotifyLocals> locals;

    /**
     * Nested message pairing a wrid with a wrver; its own tags restart at 1.
     */
    public static final class PB_WRNotifyLocals extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long wrid;

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long wrver;
    }

}
