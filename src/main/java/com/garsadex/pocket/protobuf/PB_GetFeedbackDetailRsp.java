/*
 * Reply to a feedback-detail query as a Wire protobuf message: an INT32 result plus three repeated
 * lists, answers, unanswer_user and obstain_user, which all share the nested PB_UserAndAnswer
 * entry shape.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFeedbackDetailRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * A repeated field with no type holds messages, here the nested entry; peers match fields by
     * tag number and not by name, so tags 11 to 13 must not change.
     */
    @ProtoField(label = Label.REPEATED, tag = 11)
    public List<PB_UserAndAnswer> answers;

    @ProtoField(label = Label.REPEATED, tag = 12)
    public List<PB_UserAndAnswer> unanswer_user;

    @ProtoField(label = Label.REPEATED, tag = 13)
    public List<PB_UserAndAnswer> obstain_user;

    public static final class PB_UserAndAnswer extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long uid;

        @ProtoField(tag = 2, type = Datatype.STRING)
        public String uname;

        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long gid;

        @ProtoField(tag = 4, type = Datatype.STRING)
        public String gname;

        @ProtoField(tag = 5, type = Datatype.STRING)
        public String answer;

        @ProtoField(tag = 6, type = Datatype.INT64)
        public Long fbtime;
    }

}
