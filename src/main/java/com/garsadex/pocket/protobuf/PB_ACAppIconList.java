/*
 * Message bundling a repeated list of PB_Attachment entries under tag 1 with an INT32 version
 * under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppIconList extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_Attachment> atts;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

}
