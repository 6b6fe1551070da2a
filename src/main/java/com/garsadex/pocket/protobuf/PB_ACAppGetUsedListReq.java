/*
 * Message holding one optional version number, a UINT32 on the wire but held in a Java Integer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetUsedListReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public Integer version;

}
