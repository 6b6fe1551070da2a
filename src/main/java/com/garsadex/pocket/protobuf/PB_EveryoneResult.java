/*
 * Holds one PB_VoteResult and one PB_VotePersonInfo as embedded message fields under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_EveryoneResult extends Message {

    @ProtoField(tag = 1)
    public PB_VoteResult vote_result;

    @ProtoField(tag = 2)
    public PB_VotePersonInfo vote_person;
}
