/*
 * Wire response to a member change: an overall result code plus a repeated list of per-person
 * failures, each pairing a person id with its own result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 修改参与者响应
 */
public final class PB_TaskChangeMembersRsp extends Message {
	
	/**
	 * Nested message type, encoded inside the failed list under tag 2.
	 */
	public static final class PB_ChangeMemberFail extends Message {
	
		/**
		 * 参与人
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT64)
		public Long pid;
		
		/**
		 * 该参与人添加/删除结果    0成功 1失败
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT32)
		public Integer result;
	}
	
	/**
	 * 结果  0 成功  1 失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 失败的参与人
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_ChangeMemberFail> failed;
}
