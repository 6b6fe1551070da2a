/*
 * Same style of list request as PB_CustmGetListReq but driven by a PB_CustmFilter: known customers
 * as id/version pairs, then count, start_custmid and skip.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetListWithLabelReq extends Message {

	/**
	 * A separate nested type from the one inside PB_CustmGetListReq; the fields and tags are the
	 * same, so both encode alike, but Java treats them as distinct classes.
	 */
	public final static class PB_CustmIdver extends Message {

		@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
		public Long custmid;

		/**
		 * 版本号，秒
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT32)
		public Integer version;

	}

	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_CustmIdver> custms;

	@ProtoField(tag = 2)
	public PB_CustmFilter filter;


	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer count;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long start_custmid;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public Integer skip;

}
