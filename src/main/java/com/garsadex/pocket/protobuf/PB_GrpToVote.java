/*
 * Links one group to a set of vote IDs. grp_id at tag 1 is REQUIRED, while vote_id at tag 2 is a
 * repeated int64 list that may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Group ID and vote IDs
 * 
 */
public final class PB_GrpToVote extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long               grp_id;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>         vote_id;

}
