package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * All four fields are optional; none is enforced when encoding.
 */
public final class PB_RstChangeAccountReq extends Message
{
	@ProtoField(type=Message.Datatype.INT64, tag=1)
	public Long did;
	@ProtoField(type=Message.Datatype.INT64, tag=2)
	public Long pid;
	@ProtoField(type=Message.Datatype.STRING, tag=3)
	public String new_account;
	@ProtoField(type=Message.Datatype.STRING, tag=4)
	public String auth_code;
}
