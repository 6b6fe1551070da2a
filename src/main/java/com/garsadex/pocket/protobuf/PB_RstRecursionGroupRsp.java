/*
 * Returns a result code, a PB_Person list, a has_next value and a total count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstRecursionGroupRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> persons;
	/**
	 * An INT32, not a bool, so a reader compares numbers here.
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer has_next;
	/**总数*/
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer total;

}
