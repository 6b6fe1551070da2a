/*
 * Wire response returning an INT32 result and a repeated list of PB_Point entries under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwRpcGetTrendRsp extends Message {
    /**
     * Each PB_Point holds one INT64 stime and etime range plus two repeated INT64 id lists,
     * lw_cids and cus_cids, under tags 3 and 4; the lists are not packed, so each id is a separate
     * tagged entry.
     */
    public static final class PB_Point extends Message {
        @ProtoField(tag = 1, type = INT64)
        public Long stime;
        @ProtoField(tag = 2, type = INT64)
        public Long etime;
        @ProtoField(tag = 3, type = INT64, label = REPEATED)
        public List<Long> lw_cids;
        @ProtoField(tag = 4, type = INT64, label = REPEATED)
        public List<Long> cus_cids;
    }
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    @ProtoField(tag = 2, label = REPEATED)
    public List<PB_Point> points;
}
