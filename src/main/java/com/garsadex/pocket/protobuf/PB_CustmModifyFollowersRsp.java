/*
 * Reply with an overall INT32 result and a list of failures, each naming its own result code,
 * custmid and follower_pid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmModifyFollowersRsp extends Message {

	/**
	 * One failed pairing, so a caller can match custmid and follower_pid against the request lists
	 * to see which ones did not apply.
	 */
	public final static class PB_CustmModifyFailed extends Message {

		@ProtoField(tag = 1, type = Message.Datatype.INT32)
		public Integer result;

		/**
		 * 修改失败客户id
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT64)
		public Long custmid;

		@ProtoField(tag = 3, type = Message.Datatype.INT64)
		public Long follower_pid;

	}


	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_CustmModifyFailed> fails;
}
