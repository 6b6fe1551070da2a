package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 销售机会拉取列表
 */
public final class PB_ScStatGetListRsp extends Message {
	/**
	 * 执行结果 proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 销售机会列表
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_SalesChance> sc_infos;
}
