/*
 * Request that holds one optional hash string under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileGetInfoReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String hash;
}
