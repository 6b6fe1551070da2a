package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The single field is REQUIRED, so dname must be set before encoding.
 */
public final class PB_RenameDomainReq extends Message
{
	@ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=1)
	public String dname;
}
