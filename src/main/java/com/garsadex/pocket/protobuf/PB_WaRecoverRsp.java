/*
 * Wire response with a single optional INT32 result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaRecoverRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
}
