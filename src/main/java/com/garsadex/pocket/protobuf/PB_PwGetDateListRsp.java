/*
 * Response message with an INT32 result, a repeated list of PB_PwRecord entries in r_bss, and an
 * INT32 flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetDateListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwRecord> r_bss;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer flag;
}
