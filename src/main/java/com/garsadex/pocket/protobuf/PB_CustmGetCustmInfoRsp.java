/*
 * Reply with an overall INT32 result and a list of PB_CustmInfoResult entries, each holding its
 * own result code next to a PB_Customer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetCustmInfoRsp extends Message {

	/**
	 * Per-entry result, so one customer can carry a code of its own while the outer result stays
	 * separate.
	 */
	public final static class PB_CustmInfoResult extends Message {

		@ProtoField(tag = 1, type = Message.Datatype.INT32)
		public Integer result;

		@ProtoField(tag = 2)
		public PB_Customer custm;
	}

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_CustmInfoResult> cinfo;
}
