/*
 * Wire protobuf request with a STRING key, INT32 count and skip, INT32 type, scope and prop_id,
 * and a repeated INT64 except_cids list at tag 7.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmWebSearchReq extends Message {

	@ProtoField(tag = 1, type = Datatype.STRING)
	public String key;

	/**
	 * count and skip are separate boxed INT32 fields, so null leaves either one unset on the wire.
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer skip;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer type;

	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer scope;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer prop_id;

	@ProtoField(tag = 7, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> except_cids;

}
