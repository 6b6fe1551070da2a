/*
 * Response message pairing an INT32 result with repeated PB_PwBase entries in bss and a repeated
 * list of INT64 b_ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetBaseRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwBase> bss;
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> b_ids;
}
