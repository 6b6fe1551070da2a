package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Only newadmin is REQUIRED; did and oldadmin may be null.
 */
public final class PB_RstChangeAdminReq extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT64)
	public Long did;
	@ProtoField(tag=2, type=Message.Datatype.INT64)
	public Long oldadmin;
	@ProtoField(tag=3, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
	public Long newadmin;
}
