/*
 * Wire request with pid, read_msg_id and read_mid as optional 64-bit ids, matching the tags of
 * PB_ImPushReadStatus.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImReportReadStatusReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long read_msg_id;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long read_mid;

}
