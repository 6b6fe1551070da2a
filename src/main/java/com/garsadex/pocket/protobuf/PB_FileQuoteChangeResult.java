/*
 * Per-entry outcome holding a single int32 result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileQuoteChangeResult extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
}
