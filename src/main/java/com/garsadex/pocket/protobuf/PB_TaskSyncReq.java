/*
 * Wire sync request listing the unfinished tasks the client holds, each pairing a required task id
 * with its newest local version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务同步请求
 */
public final class PB_TaskSyncReq extends Message {
	
	/**
	 * Nested entry type; its version is INT32 here, while PB_Task.version is INT64.
	 */
	public static final class PB_TaskUnfinish extends Message {
	
		/**
		 * 任务id	
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
		public Long tid;
		
		/**
		 * 本地已有任务最新版本
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT32)
		public Integer version;
	}	
	

	/**
	 * 未完成任务列表  (包括 待完成、 创建过的 、有权限查看过的)
	 */
	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_TaskUnfinish> unfinishes;
	
}
