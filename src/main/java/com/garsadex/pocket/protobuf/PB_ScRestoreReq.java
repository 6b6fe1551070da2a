/*
 * Request to restore sales chances, sent as a repeated list of nested entries. Each entry pairs
 * one scid with the person ids it goes to after restoring.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScRestoreReq extends Message {
	/**
	 * 要恢复的信息
	 */
	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_ScRestoreInfo> restores;
	/**
	 * One restore entry; a single request may hold several, each with its own pids list.
	 */
	public static final class PB_ScRestoreInfo extends Message {
		/**
		 * 要恢复的销售机会id
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT64)
		public Long scid;
		/**
		 * 恢复后受人
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
		public List<Long> pids;
	}
}
