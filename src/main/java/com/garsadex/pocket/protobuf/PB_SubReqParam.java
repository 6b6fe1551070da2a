/*
 * Generic envelope for a request: a required request id, a required operation code, and the
 * operation's payload as raw bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubReqParam extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public Integer reqid;

    /**
     * UINT32 is held in a signed Integer, so codes of 2147483648 and up read back as negative
     * numbers.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public Integer srvop;

    @ProtoField(tag = 3, type = Datatype.BYTES)
    public ByteString data;
}
