/*
 * Wire request with two optional time ranges, repeated INT64 pids and gids, and an INT32 findall.
 * The nested PB_Time message holds stime and etime as INT64 tags 1 and 2, and both follow and
 * nofollow use it, under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwRpcGetSomeInfoReq extends Message {

    /**
     * This PB_Time is a separate class from PB_LwRpcGetTrendReq.PB_Time, although both declare the
     * same two tags.
     */
    public static final class PB_Time extends Message {

        @ProtoField(tag = 1, type = INT64)
        public Long stime;

        @ProtoField(tag = 2, type = INT64)
        public Long etime;
    }

    @ProtoField(tag = 1)
    public PB_Time follow;

    @ProtoField(tag = 2)
    public PB_Time nofollow;

    @ProtoField(tag = 3, type = INT64, label = REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 4, type = INT64, label = REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 5, type = INT32)
    public Integer findall;
}
