/*
 * Form message that pairs a content string with a repeated list of PB_Attachment entries under tag
 * 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_Form extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String content;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Attachment> attrs;
}
