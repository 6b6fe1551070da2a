/*
 * Wire request with repeated INT64 pids and gids, a repeated list of nested PB_Time ranges, and an
 * INT32 findall.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwRpcGetTrendReq extends Message {
    /**
     * Each PB_Time in times is one range with an INT64 stime and etime; the list may hold any
     * number of ranges, each encoded as its own tag-3 entry.
     */
    public static final class PB_Time extends Message {
        @ProtoField(tag = 1, type = INT64)
        public Long stime;
        @ProtoField(tag = 2, type = INT64)
        public Long etime;
    }

    @ProtoField(tag = 1, type = INT64, label = REPEATED)
    public List<Long> pids;
    @ProtoField(tag = 2, type = INT64, label = REPEATED)
    public List<Long> gids;
    @ProtoField(tag = 3, label = REPEATED)
    public List<PB_Time> times;
    @ProtoField(tag = 4, type = INT32)
    public Integer findall;
}
