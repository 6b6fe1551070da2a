/*
 * Response carrying an INT32 result plus two repeated INT64 id lists, visible_pids under tag 2 and
 * visible_gids under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppGetVisibleRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    /**
     * Either list may be empty, and the two need not match in length.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> visible_pids;
    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> visible_gids;

}
