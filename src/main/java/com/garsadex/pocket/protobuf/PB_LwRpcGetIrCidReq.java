/*
 * Wire request with repeated INT64 pids and gids, an INT64 time_dist and an INT32 findall; the
 * lists are not packed, so each id takes its own tagged entry.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwRpcGetIrCidReq extends Message {

    @ProtoField(tag = 1, type = INT64, label = REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 2, type = INT64, label = REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 3, type = INT64)
    public Long time_dist;

    @ProtoField(tag = 4, type = INT32)
    public Integer findall;
}
