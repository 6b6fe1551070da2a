/*
 * Wire message for one user message: a msg_id, sender and receiver did and pid pairs, repeated
 * PB_Content and PB_Attachment lists, an arrivetime, associate_id, from_name and client_msg_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImUserMessage extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long msg_id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long from_did;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long from_pid;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long to_did;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long to_pid;

    @ProtoField(tag = 6, label = Label.REPEATED)
	public List<PB_Content> contents;

	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long arrivetime;

	@ProtoField(tag = 8, type = Datatype.INT64)
	public Long associate_id;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public String from_name;

    @ProtoField(tag = 10, label = Label.REPEATED)
	public List<PB_Attachment> atts;

	/**
	 * Tags 1 to 11 are all taken, so a new field needs tag 12 or above, since reusing a tag
	 * changes how existing bytes decode.
	 */
	@ProtoField(tag = 11, type = Datatype.INT64)
	public Long client_msg_id;
}
