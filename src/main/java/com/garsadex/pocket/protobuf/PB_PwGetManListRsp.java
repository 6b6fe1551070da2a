/*
 * Response message returning an INT32 result, a repeated list of PB_PwBase in bss, and an INT32
 * flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetManListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_PwBase> bss;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer flag;
}
