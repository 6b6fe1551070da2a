/*
 * Request carrying a single vote_id, declared as a required int64 under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_EveryoneVoteDetailsReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long vote_id;
}
