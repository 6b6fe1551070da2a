package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * did is optional; aos may be empty.
 */
public final class PB_RstAppAdjustOgranReq extends Message
{
	@ProtoField(type=Message.Datatype.INT64, tag=1)
	public Long did;
	@ProtoField(tag=2, label=Message.Label.REPEATED)
	public List<PB_RstAppAdjustOgran> aos;

}
