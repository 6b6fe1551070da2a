/*
 * Wire response to a template fetch: a result code, the returned templates, and the ids of
 * templates deleted since the last sync.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取模板响应
 */
public final class PB_TPGetTemplatesRsp extends Message {
	
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_Template> templates;
	
	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> del_ids;	// 上次同步后被删的模板id
}
