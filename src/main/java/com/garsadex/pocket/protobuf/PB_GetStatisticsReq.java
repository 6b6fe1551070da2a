package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Requests read, like and answer statistics for one announcement. Both nid and detail are
 * required, so Wire will not build or decode the message without them.
 */
public final class PB_GetStatisticsReq extends Message {

    /** Announcemnt ID */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long nid;
    /** Whether need detail data */
    @ProtoField(tag = 2, type = Datatype.BOOL, label = Label.REQUIRED)
    public Boolean detail;
    /** Get read user list */
    @ProtoField(tag = 11, type = Datatype.BOOL)
    public Boolean get_read;
    /** Get unread users list */
    @ProtoField(tag = 12, type = Datatype.BOOL)
    public Boolean get_unread;
    /** Get likes user list */
    @ProtoField(tag = 13, type = Datatype.BOOL)
    public Boolean get_like;
    /** Get dislike user list */
    @ProtoField(tag = 14, type = Datatype.BOOL)
    public Boolean get_unlike;
    /** Get answer user list */
    @ProtoField(tag = 15, type = Datatype.BOOL)
    public Boolean get_answer;
    /** Get no answer user list */
    @ProtoField(tag = 16, type = Datatype.BOOL)
    public Boolean get_unanswer;
    /** Get abstained user list */
    @ProtoField(tag = 17, type = Datatype.BOOL)
    public Boolean get_obstain;
    
}
