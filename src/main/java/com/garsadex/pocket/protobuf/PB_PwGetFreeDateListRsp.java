/*
 * Response message returning an INT32 result, a repeated list of INT64 dates, and an INT32 flag,
 * under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetFreeDateListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dates;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer flag;
}
