/*
 * Carries a result code and a list of per-notification like and reply counts, each entry keyed by
 * its nid in the nested PB_Num message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetLikeAndReplyNumRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	/**
	 * Each element is its own PB_Num message, with nid, like_num and reply_num all marked
	 * required.
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Num> num;

	public static final class PB_Num extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
		public Long nid; // workplus notification id

		@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
		public Integer like_num; // like nubmer

		@ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
		public Integer reply_num; // reply count

	}

}
