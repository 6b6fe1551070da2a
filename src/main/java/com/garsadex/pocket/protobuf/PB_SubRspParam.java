/*
 * Reply envelope with a required int32 request id, using the same field and tag as in
 * PB_SubReqParam, plus the payload as raw bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubRspParam extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public Integer reqid;

    @ProtoField(tag = 2, type = Datatype.BYTES)
    public ByteString data;

}
