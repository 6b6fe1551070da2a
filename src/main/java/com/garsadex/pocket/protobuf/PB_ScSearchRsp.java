/*
 * One page of search results: a result code, the matching sales chances and an end flag. The end
 * flag marks that no further page remains to fetch with a later prev_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScSearchRsp extends Message {
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 销售机会列表
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_SalesChance> scs;
	/**
	 * 搜索结果是否到底了
	 */
	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public Boolean end;
}
