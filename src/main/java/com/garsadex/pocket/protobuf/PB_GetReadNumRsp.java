/*
 * Returns a result code and a list of PB_Num entries, each giving a notification's nid with its
 * read and unread counts.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetReadNumRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Num> nums;

	/**
	 * This is a separate class from the PB_Num in PB_GetLikeAndReplyNumRsp: it keeps nid at tag 1
	 * but carries read and unread counts at tags 2 and 3, all required.
	 */
	public static final class PB_Num extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
		public Long nid; // workplus notification id

		@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
		public Integer read_num; // workplus notification's read count

		@ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
		public Integer unread_num; // workplus notification's unread count

	}

}
