/*
 * Note record used by the add, single-fetch and list messages, holding ids, text content,
 * attachments and vote ids, then owner data, publish time and like state. Tags are grouped with
 * gaps (1-2, 11-13, 21-24, 31, 41). The tag, not the Java field order, identifies each field on
 * the wire, so changing a tag breaks peers that still use the old one.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_Note extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long gid;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String content;
    /**
     * Repeated fields decode to Java lists, and an empty list puts nothing on the wire.
     */
    @ProtoField(tag = 12, label = Message.Label.REPEATED)
    public java.util.List<PB_Attachment> attachment;
    @ProtoField(tag = 13, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> vote_id;
    @ProtoField(tag = 21, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 22, type = Message.Datatype.INT64)
    public Long uid;
    @ProtoField(tag = 23, type = Message.Datatype.STRING)
    public String owner_name;
    @ProtoField(tag = 24, type = Message.Datatype.INT64)
    public Long publish_time;
    @ProtoField(tag = 31, type = Message.Datatype.BOOL)
    public Boolean like;
    @ProtoField(tag = 41, type = Message.Datatype.INT32)
    public Integer like_num;
}
