/*
 * Request with two INT64 lists, custmids and follower_pids; the message itself does not tie
 * entries of one list to the other.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmModifyFollowersReq extends Message {

	/**
	 * 客户id列表
	 */
	@ProtoField(tag = 1, label = Message.Label.REPEATED, type = Datatype.INT64)
	public List<Long> custmids;

	@ProtoField(tag = 2, label = Message.Label.REPEATED, type = Datatype.INT64)
	public List<Long> follower_pids;
}
