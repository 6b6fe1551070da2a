/*
 * Response carrying per-category feedback counts and the users behind them, as Wire protobuf
 * fields. Each category pairs an int32 count with a repeated list. The read, unread, like,
 * dislike, unanswered and abstained lists hold plain int64 user IDs, while answers use the nested
 * message so each entry also carries the answer text and time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags run from 1 to 15 with no gaps, and each count sits on the tag just before its list;
 * changing any tag number breaks decoding by existing peers.
 */
public final class PB_GetStatisticsRsp extends Message {

    /**
     * Int32 status code at tag 1, sent ahead of every count and list.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /** Read number */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer read_num;
    /** Read user list */
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> read_user;
    /** Unread */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer unread_num;
    /** Unread user list */
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> unread_user;
    /** Like number */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer like_num;
    /** Like user list */
    @ProtoField(tag = 7, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> like_user;
    /** Dislike number */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer unlike_num;
    /** Dislike user list */
    @ProtoField(tag = 9, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> unlike_user;
    /** Answer number */
    @ProtoField(tag = 10, type = Datatype.INT32)
    public Integer answer_num;
    /** Answer user */
    @ProtoField(tag = 11, label = Label.REPEATED)
    public List<PB_UserAnswer> answers;
    /** Unanswered number */
    @ProtoField(tag = 12, type = Datatype.INT32)
    public Integer unanswer_num;
    /** Unanswered user list */
    @ProtoField(tag = 13, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> unanswer_user;
    /** Abstained number */
    @ProtoField(tag = 14, type = Datatype.INT32)
    public Integer obstain_num;
    /** Abstained user list */
    @ProtoField(tag = 15, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> obstain_user;
    
    /**
     * One answering user. uid and answer are labelled REQUIRED, so an entry missing either does
     * not satisfy the proto2 schema, while fbtime is optional and may be null.
     */
    public static final class PB_UserAnswer extends Message {

        /** User ID */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long uid;
        /** Answer */
        @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
        public String answer;
        /** Feedback time */
        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long fbtime;
    }
}
