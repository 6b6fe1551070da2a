package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * The message list within the group
 * 
 */
public final class PB_ImGroupMessage extends Message {

    /** Message ID */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               msg_id;

    /** Sender device ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long               from_did;

    /** Sender user ID */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long               from_pid;

    /** Target device ID */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long               to_did;

    /** The group id to receive a message */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long               to_gid;

    /** Message content */
    @ProtoField(tag = 6, label = Label.REPEATED)
    public List<PB_Content>   contents;

    /** Arrival time */
    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long               arrivetime;

    /** The sender's name */
    @ProtoField(tag = 8, type = Datatype.STRING)
    public String             from_name;

    /** Attachment information */
    @ProtoField(tag = 9, label = Label.REPEATED)
    public List<PB_Attachment> atts;

    /** Local message ID */
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long               client_msg_id;

    /** At information */
    @ProtoField(tag = 11, label = Label.REPEATED)
    public List<PB_ImAtInfo>  ats;
}
