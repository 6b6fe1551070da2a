/*
 * Response to a restore request: an overall result code plus only the entries that failed, each
 * giving its scid and its own result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScRestoreRsp extends Message {
	/**
	 * 调用是否成功
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 失败的销售机会
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_ScRestoreResult> fails;
	/**
	 * Failure entry whose result applies to this scid alone, apart from the outer result.
	 */
	public static final class PB_ScRestoreResult extends Message {
		/**
		 * 失败的具体原因
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT32)
		public Integer result;
		/**
		 * 恢复失败的id
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT64)
		public Long scid;
	}
}
