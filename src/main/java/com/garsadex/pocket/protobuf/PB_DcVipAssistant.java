/*
 * Wire protobuf message with six optional fields: an INT64 id, a name, repeated PB_Phone phones,
 * repeated qq strings, a PB_Attachment photo and an INT64 time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DcVipAssistant extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;
    /**
     * Repeated fields map to Java lists, with one element per occurrence on the wire.
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Phone> phones;
    @ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.STRING)
    public List<String> qq;
    @ProtoField(tag = 5)
    public PB_Attachment photo;
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long time;

    public PB_DcVipAssistant() {
    }
}
