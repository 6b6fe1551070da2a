/*
 * Wire response with an int32 result, a repeated int64 mnger list and one nested PB_Member.
 * PB_Member groups two repeated int64 lists, pids and gids, under its own tags 1 and 2.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmPublicSeaGetPeopleRsp extends Message {

    public static final class PB_Member extends Message {

    @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
        public List<Long> pids;

    @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
        public List<Long> gids;

    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
    public List<Long> mnger;

    @ProtoField(tag = 3)
    public PB_Member member;

}
