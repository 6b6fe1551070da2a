/*
 * Response with an INT32 result under tag 1 and a UINT32 version under tag 2, held as Integer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppRemoveUsedListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public Integer version;

}
