package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * reply is REQUIRED; encoding without it fails, and PB_RpReply itself requires subid.
 */
public final class PB_RpAddReplyReq extends Message
{
	@ProtoField(tag=1, label=Message.Label.REQUIRED)
	public PB_RpReply reply;
}
