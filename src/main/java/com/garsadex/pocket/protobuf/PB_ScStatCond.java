package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 所有达到条件的销售机会请求
 */
public final class PB_ScStatCond extends Message {
	/**
	 * 起始搜索时间（销售机会创建时间）
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long stime;
	/**
	 * 结束搜索时间（销售机会创建时间）
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long etime;
	/**
	 * 搜索的群组
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> gids;
	/**
	 * 搜索的人员
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;
}
