/*
 * Wire message with pid, read_msg_id and read_mid as optional 64-bit ids; PB_ImReportReadStatusReq
 * uses the same three tags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImPushReadStatus extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long read_msg_id;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long read_mid;

}
