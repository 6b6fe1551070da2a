package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Result list is separate from the overall result code.
 */
public final class PB_RstAppAdjustOgranRsp extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(tag=2, label=Message.Label.REPEATED)
	public List<PB_RstAppAdjustOgranResult> results;
}
