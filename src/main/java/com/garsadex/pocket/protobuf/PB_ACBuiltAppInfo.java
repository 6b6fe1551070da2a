/*
 * Message with one optional servertype value, a UINT32 on the wire held in Integer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACBuiltAppInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public Integer servertype;

}
