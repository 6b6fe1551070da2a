/*
 * Wire protobuf response with an INT32 result code, a repeated list of PB_Customer records at tag
 * 2 and a repeated list of INT64 values in real_dels at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmUpdateListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Customer> updates;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> real_dels;

}
