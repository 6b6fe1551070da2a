/*
 * Wire response pairing a result code with one PB_VoteResultDetail page of pids and its paging
 * cursor.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteDetailRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 结果详细信息
	 */
	@ProtoField(tag = 2)
	public PB_VoteResultDetail result_detail;
}
